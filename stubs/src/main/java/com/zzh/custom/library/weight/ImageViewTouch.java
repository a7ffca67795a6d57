// Stand-in for the ImageViewTouch of the unpublished com.zzh.custom.library widget jar, written from the app's calls.
package com.zzh.custom.library.weight;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image inside the view (scale 1) and lets two fingers zoom it between
 * the minimum and maximum scale, about the point between the fingers. While zoomed in, one finger
 * drags the image, which is kept from leaving a gap at an edge it covers.
 */
public class ImageViewTouch extends ImageView {

	private float mMinScale = 1f;
	private float mMaxScale = 4f;
	/** The user's zoom on top of the fit, kept within [mMinScale, mMaxScale]. */
	private float mScale = 1f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();

	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private int mActivePointerId = -1;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * The largest zoom, relative to the fitted image.
	 */
	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	/**
	 * The smallest zoom, relative to the fitted image (the app gives 1).
	 */
	public void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	/**
	 * A new image starts fitted (scale 1).
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may get here before the fields are set.
		if (mSuppMatrix != null) {
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	private void resetZoom() {
		mSuppMatrix.reset();
		mScale = 1f;
		fitBase();
		applyMatrix();
	}

	/**
	 * Scales the image to fit inside the view, centred.
	 */
	private void fitBase() {
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
	}

	private void zoomBy(float factor, float fx, float fy) {
		float target = Math.max(mMinScale, Math.min(mMaxScale, mScale * factor));
		float applied = target / mScale;
		mScale = target;
		mSuppMatrix.postScale(applied, applied, fx, fy);
		applyMatrix();
	}

	/**
	 * Combines fit and zoom, keeps the image against the edges it overlaps (centred on an axis it
	 * does not fill) and hands the result to the view.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(mRect);
			float vw = getWidth() - getPaddingLeft() - getPaddingRight();
			float vh = getHeight() - getPaddingTop() - getPaddingBottom();
			mSuppMatrix.postTranslate(edgeShift(mRect.left, mRect.right, vw),
					edgeShift(mRect.top, mRect.bottom, vh));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private static float edgeShift(float start, float end, float size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Takes the whole gesture when there is an image, so that a second finger reaches the zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = event.getPointerId(0);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			int index = event.getActionIndex();
			if (event.getPointerId(index) == mActivePointerId) {
				int other = index == 0 ? 1 : 0;
				mActivePointerId = event.getPointerId(other);
				mLastX = event.getX(other);
				mLastY = event.getY(other);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int index = event.findPointerIndex(mActivePointerId);
			if (index < 0) {
				break;
			}
			float x = event.getX(index);
			float y = event.getY(index);
			if (!mScaleDetector.isInProgress() && mScale > mMinScale) {
				mSuppMatrix.postTranslate(x - mLastX, y - mLastY);
				applyMatrix();
			}
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = -1;
			break;
		default:
			break;
		}
		return true;
	}
}
