package com.sz.qw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it holds text and is enabled; tapping
 * the icon empties the field. The icon is drawn in code. Focus is left alone: the field takes no
 * focus listener of its own, so a caller's OnFocusChangeListener keeps working.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
		mClearDrawable = new ClearDrawable(size);
		mClearDrawable.setBounds(0, 0, size, size);
		if (getCompoundDrawablePadding() == 0) {
			setCompoundDrawablePadding(size / 4);
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// TextView's constructor may call this before init() has run.
		if (mClearDrawable != null) {
			updateClearIcon();
		}
	}

	/**
	 * Shows the icon when the field is enabled and not empty, keeping the other compound drawables.
	 */
	private void updateClearIcon() {
		boolean show = isEnabled() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		if ((d[2] == mClearDrawable) != show) {
			setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
		}
	}

	/**
	 * A finger lifted over the icon clears the text; every event still goes to the EditText.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] == mClearDrawable) {
			float x = event.getX();
			int right = getWidth() - getPaddingRight();
			int left = right - mClearDrawable.getBounds().width() - getCompoundDrawablePadding();
			if (x >= left && x <= right) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A grey disc with a white cross.
	 */
	private static class ClearDrawable extends Drawable {
		private final int mSize;
		private final Paint mDisc = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mCross = new Paint(Paint.ANTI_ALIAS_FLAG);

		ClearDrawable(int size) {
			mSize = size;
			mDisc.setColor(0xffb0b0b0);
			mCross.setColor(0xffffffff);
			mCross.setStyle(Paint.Style.STROKE);
			mCross.setStrokeCap(Paint.Cap.ROUND);
			mCross.setStrokeWidth(Math.max(1f, size / 10f));
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			float r = Math.min(b.width(), b.height()) / 2f;
			canvas.drawCircle(cx, cy, r, mDisc);
			float a = r * 0.4f;
			canvas.drawLine(cx - a, cy - a, cx + a, cy + a, mCross);
			canvas.drawLine(cx - a, cy + a, cx + a, cy - a, mCross);
		}

		@Override
		public int getIntrinsicWidth() {
			return mSize;
		}

		@Override
		public int getIntrinsicHeight() {
			return mSize;
		}

		@Override
		public void setAlpha(int alpha) {
			mDisc.setAlpha(alpha);
			mCross.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mDisc.setColorFilter(cf);
			mCross.setColorFilter(cf);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
