// Stand-in for the TUTK IOTC SDK (not served anywhere): the AV module's version, the stand-in's own.
package com.tutk.IOTC;

public class AVAPIs {

	/** 1.0.0.0, one byte per part, most significant first. */
	public static int avGetAVApiVer() {
		return IOTCAPIs.STAND_IN_VERSION;
	}
}
