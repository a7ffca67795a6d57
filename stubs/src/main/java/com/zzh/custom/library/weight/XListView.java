// Stand-in for the XListView of the unpublished com.zzh.custom.library widget jar, written from the app's calls.
package com.zzh.custom.library.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView whose first row is a refresh header. Tapping the header, or pulling it down past a
 * threshold while the list is at its top, starts a refresh: the header shows a spinner and
 * IXListViewListener.onRefresh() is called once; stopRefresh() ends it. The app turns loading more
 * off, so there is no footer row and onLoadMore() is never called.
 */
public class XListView extends ListView {

	/** Told when the user asks for a refresh or for more rows. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String TEXT_IDLE = "Pull down or tap to refresh";
	private static final String TEXT_READY = "Release to refresh";
	private static final String TEXT_REFRESHING = "Refreshing...";
	/** Finger travel is halved, so the header stretches at half the finger's speed. */
	private static final float PULL_RATIO = 0.5f;

	private IXListViewListener mListener;

	private final LinearLayout mHeader;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final int mRefreshThreshold;
	private boolean mRefreshing;

	private float mLastY = -1;
	private int mPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = dp(12);
		mRefreshThreshold = dp(60);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(pad, 0, 0, 0);
		mHeaderText.setText(TEXT_IDLE);
		mHeader.addView(mHeaderText);
		mHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		addHeaderView(mHeader, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * The app only turns loading more off (false), and this list has none.
	 */
	public void setPullLoadEnable(boolean enable) {
	}

	/**
	 * Ends a refresh: the header goes back to its idle look. Harmless when none is running.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		setPull(0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(TEXT_IDLE);
	}

	/**
	 * Starts a refresh unless one is already running.
	 */
	private void startRefresh() {
		setPull(0);
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(TEXT_REFRESHING);
		mListener.onRefresh();
	}

	/**
	 * Stretches the header by px extra pixels above its content.
	 */
	private void setPull(int px) {
		mPull = Math.max(0, px);
		int pad = dp(12);
		mHeader.setPadding(pad, pad + mPull, pad, pad);
		if (!mRefreshing) {
			mHeaderText.setText(mPull >= mRefreshThreshold ? TEXT_READY : TEXT_IDLE);
		}
	}

	private boolean headerFullyShown() {
		return getFirstVisiblePosition() == 0 && mHeader.getParent() != null && mHeader.getTop() >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && headerFullyShown() && (dy > 0 || mPull > 0)) {
				setPull(mPull + (int) (dy * PULL_RATIO));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPull > 0) {
				boolean ready = mPull >= mRefreshThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP;
				if (ready) {
					startRefresh();
				} else {
					setPull(0);
				}
				// The pull consumed the gesture; the list only hears that it was cancelled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
