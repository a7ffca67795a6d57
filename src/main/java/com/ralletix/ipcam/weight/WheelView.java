/*
 * A scrolling text picker in one view: a single pixel offset, mScroll, places every row, and a
 * Scroller animates that offset. Touch events move mScroll directly while dragging. On release,
 * cancel or tap, a target row is chosen and settle starts a timed scroll to it. computeScroll
 * copies each animation step back into mScroll. onDraw reads mScroll on every frame to place the
 * rows and to pick which one is highlighted, so drawing follows both a drag and the animation
 * without further state.
 */
package com.ralletix.ipcam.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text rows: the selected row in the middle, offset rows above and below it.
 * Dragging or flinging scrolls it, and it settles on the nearest row; a tap on a row above or
 * below moves to that row. When a gesture settles, the listener gets the selected index counting
 * the offset rows (the first item is index offset) and its text.
 */
public class WheelView extends View {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	/**
	 * Duration in milliseconds of the scroll that moves the wheel onto its chosen row.
	 */
	private static final int SETTLE_MS = 250;

	private final List<String> mItems = new ArrayList<String>();
	/**
	 * Sets both the measured height and the index reported to the listener; it is never negative
	 * because setOffset floors it at 0.
	 */
	private int mOffset = 1;
	/** Position of the selected row in mItems. */
	private int mSelection = 0;
	/** Pixels scrolled; mSelection * mRowHeight when at rest. */
	private float mScroll = 0;
	private final int mRowHeight;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	private final float mSelectedTextSize;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private OnWheelViewListener mListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(Math.max(1, mRowHeight / 40f));
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFling = config.getScaledMinimumFlingVelocity();
		mMaxFling = config.getScaledMaximumFlingVelocity();
		setClickable(true);
	}

	/** Rows shown above and below the selected one. */
	public void setOffset(int offset) {
		// The view's height depends on the offset, so the view is laid out again as well as
		// redrawn.
		mOffset = Math.max(0, offset);
		requestLayout();
		invalidate();
	}

	/** Replaces the rows and selects the first. */
	public void setItems(List<String> items) {
		mItems.clear();
		if (items != null)
			mItems.addAll(items);
		// Stops any settle animation still running, so computeScroll cannot move mScroll after the
		// reset.
		mScroller.forceFinished(true);
		mSelection = 0;
		mScroll = 0;
		requestLayout();
		invalidate();
	}

	/** Selects items[position] without calling the listener. */
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// Out-of-range positions are clamped to the first or last row, for example -3 becomes 0.
		// With no items the selection stays 0.
		mSelection = clamp(position);
		mScroll = mSelection * mRowHeight;
		invalidate();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(mRowHeight * 2 + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		// The view is 2 * offset + 1 rows tall: with offset 1 and 40 dp rows it asks for 120 dp
		// plus padding. Its width asks for two rows' worth.
		int height = resolveSize(mRowHeight * (mOffset * 2 + 1) + getPaddingTop()
				+ getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// The highlight is taken from the live scroll, not from mSelection, so it moves row by row
		// during a drag. For example, at mScroll 50 with 40 px rows, 1.25 rounds to row 1.
		int nearest = clamp(Math.round(mScroll / mRowHeight));
		for (int i = 0; i < mItems.size(); i++) {
			// Row i is centred at i row heights below the middle minus the scroll. Rows more than
			// one row outside the view are skipped.
			float rowY = centerY + i * mRowHeight - mScroll;
			if (rowY < -mRowHeight || rowY > getHeight() + mRowHeight)
				continue;
			boolean selected = i == nearest;
			mTextPaint.setTextSize(selected ? mSelectedTextSize : mTextSize);
			mTextPaint.setColor(selected ? 0xFF333333 : 0xFFAAAAAA);
			Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
			// Because ascent is negative, this shift puts the middle of the glyphs on rowY.
			float baseline = rowY - (metrics.ascent + metrics.descent) / 2f;
			canvas.drawText(mItems.get(i), centerX, baseline, mTextPaint);
		}
		// The two lines frame the middle row, the slot whose row becomes selected.
		float top = centerY - mRowHeight / 2f;
		float bottom = centerY + mRowHeight / 2f;
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mLinePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mLinePaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches go to the default View handling, and neither the tracker nor the
		// scroller is used.
		if (mItems.isEmpty())
			return super.onTouchEvent(event);
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownY = y;
			mLastY = y;
			mDragging = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop)
				mDragging = true;
			if (mDragging) {
				// A finger moving down lowers mScroll, which shows earlier rows. The value is kept
				// between 0 and the last row's offset.
				mScroll = Math.max(0, Math.min(maxScroll(), mScroll - (y - mLastY)));
				invalidate();
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			int target;
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				float velocity = mVelocityTracker.getYVelocity();
				float end = mScroll;
				if (Math.abs(velocity) > mMinFling) {
					// The fling is run only to read where it would stop, then it is cancelled.
					// settle animates the real motion.
					mScroller.fling(0, (int) mScroll, 0, (int) -velocity, 0, 0, 0, maxScroll());
					end = mScroller.getFinalY();
					mScroller.forceFinished(true);
				}
				// Rounds the stopping point to a row: at 250 px with 120 px rows the target is 2.
				target = Math.round(end / mRowHeight);
			} else {
				// A tap: the row under the finger, counted from the middle one.
				float centerY = getPaddingTop()
						+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				// Rounds the distance from the middle in rows, with halves going down the list: 50
				// px above the centre with 40 px rows gives floor(-0.75) = -1, one row up.
				int rows = (int) Math.floor((y - centerY) / mRowHeight + 0.5f);
				target = mSelection + rows;
				performClick();
			}
			settle(clamp(target));
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			settle(clamp(Math.round(mScroll / mRowHeight)));
			recycleTracker();
			break;
		}
		// Every event is consumed while there are items, so the view keeps getting the full
		// gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		// Runs while a settle animation is active and advances mScroll one step per frame.
		if (mScroller.computeScrollOffset()) {
			mScroll = mScroller.getCurrY();
			invalidate();
		}
	}

	/** Selects the row, scrolls to it and tells the listener. */
	private void settle(int position) {
		// The listener is called when the animation starts, not when it ends. It gets mSelection +
		// mOffset, so with offset 1 the first item is reported as 1.
		mSelection = position;
		mScroller.forceFinished(true);
		mScroller.startScroll(0, Math.round(mScroll), 0,
				position * mRowHeight - Math.round(mScroll), SETTLE_MS);
		invalidate();
		if (mListener != null)
			mListener.onSelected(mSelection + mOffset, mItems.get(mSelection));
	}

	private void recycleTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private int maxScroll() {
		// Zero when there are zero or one items, which keeps the drag range empty.
		return Math.max(0, (mItems.size() - 1) * mRowHeight);
	}

	private int clamp(int position) {
		if (mItems.isEmpty())
			return 0;
		return Math.max(0, Math.min(mItems.size() - 1, position));
	}
}
