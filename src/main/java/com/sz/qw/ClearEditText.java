package com.sz.qw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sz.jalnonor.R;

/**
 * An EditText that shows a clear icon (R.drawable.clear_text) at its right end while it holds
 * text; tapping the icon empties the field while it is enabled. Focus is left alone: the field
 * takes no focus listener of its own, so a caller's OnFocusChangeListener keeps working.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.clear_text);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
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

	/**
	 * Shows the icon when the field is not empty, keeping the other compound drawables.
	 */
	private void updateClearIcon() {
		boolean show = length() > 0;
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
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()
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
}
