// Stand-in for the TUTK IOTC SDK (not served anywhere): the IOTC module's version, the stand-in's own.
package com.tutk.IOTC;

public class IOTCAPIs {

	/** 1.0.0.0, one byte per part, most significant first. */
	static final int STAND_IN_VERSION = 0x01000000;

	public static void IOTC_Get_Version(int[] version) {
		version[0] = STAND_IN_VERSION;
	}
}
