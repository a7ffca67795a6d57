// Stand-in for the TUTK IOTC SDK (not served anywhere): what a video view offers; Monitor implements it.
package com.tutk.IOTC;

public interface IMonitor {

	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void setMaxZoom(float maxZoom);

	void enableDither(boolean enable);

	void resetCodec();
}
