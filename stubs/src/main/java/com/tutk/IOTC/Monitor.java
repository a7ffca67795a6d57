// Stand-in for the TUTK IOTC SDK (not served anywhere): the video view; it draws the attached channel's latest picture.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows the pictures of one camera channel, scaled into its bounds: stretched when setFixXY(true), else
 * fitted and centred. Two fingers zoom between 1 and the maximum zoom; a tap reaches the
 * MonitorClickListener.
 */
public class Monitor extends View implements IMonitor {

	public boolean mEnableDither = true;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mSrc = new Rect();
	private final RectF mDst = new RectF();
	private final ScaleGestureDetector mScaleDetector;

	private volatile Camera mCamera;
	private volatile int mAVChannel = -1;
	private volatile Bitmap mFrame;
	private boolean mFixXY;
	private float mMaxZoom = 1.0f;
	private float mZoom = 1.0f;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mZoom = Math.max(1.0f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
				invalidate();
				return true;
			}
		});
	}

	@Override
	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		mCamera = camera;
		mAVChannel = avChannel;
		camera.attachMonitor(this, avChannel);
	}

	@Override
	public void deattachCamera() {
		if (mCamera != null) {
			mCamera.detachMonitor(this);
		}
		mCamera = null;
		mAVChannel = -1;
	}

	/** Called by the camera's picture thread. */
	void showFrame(Camera camera, int avChannel, Bitmap bmp) {
		if (camera != mCamera || avChannel != mAVChannel) {
			return;
		}
		mFrame = bmp;
		postInvalidate();
	}

	/** The simulated camera has no motor: nothing to steer. */
	public void setPTZ(boolean enable) {
	}

	public void setFixXY(boolean fix) {
		mFixXY = fix;
		invalidate();
	}

	@Override
	public void setMaxZoom(float maxZoom) {
		mMaxZoom = Math.max(1.0f, maxZoom);
		mZoom = Math.min(mZoom, mMaxZoom);
		invalidate();
	}

	@Override
	public void enableDither(boolean enable) {
		mEnableDither = enable;
		invalidate();
	}

	/** Drops the picture on screen, as a decoder reset does; the next picture of the stream replaces it. */
	@Override
	public void resetCodec() {
		mFrame = null;
		postInvalidate();
	}

	public void SetOnMonitorClickListener(final MonitorClickListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnClick();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		Bitmap frame = mFrame;
		int width = getWidth();
		int height = getHeight();
		if (frame == null || width == 0 || height == 0) {
			return;
		}
		mPaint.setDither(mEnableDither);
		mSrc.set(0, 0, frame.getWidth(), frame.getHeight());
		float w;
		float h;
		if (mFixXY) {
			w = width;
			h = height;
		} else {
			float scale = Math.min(width / (float) frame.getWidth(), height / (float) frame.getHeight());
			w = frame.getWidth() * scale;
			h = frame.getHeight() * scale;
		}
		w *= mZoom;
		h *= mZoom;
		mDst.set((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
		canvas.drawBitmap(frame, mSrc, mDst, mPaint);
	}
}
