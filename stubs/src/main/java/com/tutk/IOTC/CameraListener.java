// Stand-in for the TUTK IOTC SDK (not served anywhere): the snapshot callback of a Camera.
package com.tutk.IOTC;

/**
 * Set with {@link Camera#SetCameraListener(CameraListener)}; called on the camera's worker thread.
 */
public interface CameraListener {

	/** The picture asked for with Camera.setSnapshot has been written. */
	void OnSnapshotComplete();
}
