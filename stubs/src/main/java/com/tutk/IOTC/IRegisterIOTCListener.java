// Stand-in for the TUTK IOTC SDK (not served anywhere): the callbacks a Camera makes, on its own threads.
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Callbacks of a {@link Camera}. They arrive on the camera's worker threads, never on the main thread.
 */
public interface IRegisterIOTCListener {

	/** A decoded picture of a channel. */
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	/** Raw stream data for hardware decoding; the stand-in decodes itself and never calls this. */
	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId);

	/** Stream statistics, sent with every picture. */
	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount);

	/** Session state, one of the Camera.CONNECTION_STATE_ values. */
	void receiveSessionInfo(Camera camera, int resultCode);

	/** Channel state, one of the Camera.CONNECTION_STATE_ values. */
	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	/** An IO control reply from the camera. */
	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
