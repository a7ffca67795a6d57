/*
 * Draws a horizontal time ruler of ten-minute steps counted from the first event's start, shades
 * the steps covered by event ranges, and lets the user drag or fling it under a fixed centre
 * marker. setScaleList fixes the ruler's start time, step count and ranges. Touches and the
 * Scroller add pixel offsets to mMove, and changeMoveAndValue turns those into whole steps of
 * mValue. When a gesture or fling ends, countMoveEnd rounds and clamps mValue, and
 * notifyValueChange moves it onto a range and reports the matching millisecond time to the
 * listener.
 */
package com.ralletix.ipcam.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.ralletix.ipcam.activity.Playback;
import com.ralletix.ipcam.globle.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class ScaleWheelView extends View {
	/**
	 * Pixel spacing between ticks before density scaling; the half mode uses the wider spacing.
	 */
	private static final int ITEM_HALF_DIVIDER = 40;
	private static final int ITEM_ONE_DIVIDER = 10;
	private static final int TEXT_SIZE = 16;

	/**
	 * Tick lengths before density scaling, for ordinary ticks, half-hour ticks and hour ticks.
	 */
	private static final int ITEM_MIN_HEIGHT = 12;
	private static final int ITEM_MID_HEIGHT = 22;
	private static final int ITEM_MAX_HEIGHT = 32;

	public static final int MOD_TYPE_HALF = 2;
	public static final int MOD_TYPE_ONE = 10;

	private int mWidth;
	private int mHeight;

	/**
	 * Step index under the centre marker; in the half mode initViewParam stores it doubled.
	 */
	private int mValue = 0;
	private int mMaxValue = 0;
	private int mModType = MOD_TYPE_ONE;
	private int mLineDivider = ITEM_ONE_DIVIDER;

	private Paint linePaint;
	private Paint ovalPaint;
	private Paint redPaint;
	private TextPaint textPaint;
	private Paint shadowPaint;


	/**
	 * Pixel drag not yet turned into whole steps; positive values move toward later steps.
	 */
	private int mMove;
	/**
	 * Last finger x during a drag, or last Scroller x during a fling.
	 */
	private int mLastX;

	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private int mMinVelocity;
	private float mDensity;
	private OnValueChangeListener mListener;

	/**
	 * Event ranges in step units, rebuilt by setScaleList; while null, every step counts as
	 * outside all ranges.
	 */
	private List<ScalePoint> points = null;

	/**
	 * Start of the first event and end of the last; step 0 is at sTime.
	 */
	private long sTime;
	private long eTime;


	/**
	 * Shared by the tick labels and by getMinute, which reads the minute field from its output.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm",
			Locale.CHINA);


	public ScaleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScroller = new Scroller(getContext(), new LinearInterpolator());
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();

		// createBackground also sets the padding that the tick drawing checks against.
		setBackgroundDrawable(createBackground());
		initShadowPaint();
		initOvalPaint();
        initLinePaint();
	}

	private GradientDrawable createBackground() {
		float borderWidth = 1 * mDensity;
		float cornerRadius = 0 * mDensity;
		int borderColor = Color.parseColor("#D2D2D2");

		// Padding equals the border width on the left, top and right, so ticks stop short of the
		// stroke; the bottom is left at 0.
		setPadding((int) borderWidth, (int) borderWidth, (int) borderWidth, 0);

		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0xFFF8FFFD, 0xFFFFFFFF,0xFFF8FFFD});
		drawable.setCornerRadius(cornerRadius);
		drawable.setStroke((int) borderWidth, borderColor);
		return drawable;
	}

	/**
	 * Sets the mode, start and maximum, then clears drag state and reports the value. In the half
	 * mode values are doubled, so startValue 5 and maxValue 24 store 10 and 48, with 40-pixel
	 * spacing.
	 */
	public void initViewParam(int startValue, int maxValue, int modType) {
		switch (modType) {
			case MOD_TYPE_HALF:
				mModType = MOD_TYPE_HALF;
				mLineDivider = ITEM_HALF_DIVIDER;
				mValue = startValue * 2;
				mMaxValue = maxValue * 2;
				break;
			case MOD_TYPE_ONE:
				mModType = MOD_TYPE_ONE;
				mLineDivider = ITEM_ONE_DIVIDER;
				mValue = startValue;
				mMaxValue = maxValue;
				break;
		}
		invalidate();

		mLastX = 0;
		mMove = 0;

		// With a listener set, the value may be moved onto a range before it is reported.
		notifyValueChange();
	}
	private void initShadowPaint() {
		int color = Color.parseColor("#21C190");
		shadowPaint = new Paint();
		shadowPaint.setStrokeWidth(2.0f);
		shadowPaint.setColor(color);
		shadowPaint.setStyle(Paint.Style.FILL);
		// Alpha 60 of 255 is about a quarter opacity, so shaded steps leave the ticks visible.
		shadowPaint.setAlpha(60);
	}
	private void initOvalPaint() {
		float index_stroke = 4;
		int color = Color.parseColor("#21C190");

		// redPaint strokes the centre line and ovalPaint fills the two marker triangles, both in
		// the same colour.
		redPaint = new Paint();
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeWidth(index_stroke);
		redPaint.setColor(color);
		ovalPaint = new Paint();
		ovalPaint.setColor(color);
		ovalPaint.setStrokeWidth(1);
		ovalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * 初始化画笔
	 */
	private void initLinePaint() {
		int color = Color.parseColor("#9E9E9E");

		linePaint = new Paint();
		linePaint.setStrokeWidth(2.0f);
		linePaint.setColor(color);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE * mDensity);
		textPaint.setColor(color);
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * Returns the step index, doubled in the half mode, not a time.
	 */
	public float getValue() {
		return mValue;
	}

	/**
	 * Parses the string with the pattern below and forwards the millisecond result; a string that
	 * does not parse only prints the stack trace and leaves the value unchanged.
	 */
	public void setValue(final String formatValue) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss", Locale.CHINA);
		try {
			long ts = sdf.parse(formatValue).getTime();
			setValue(ts);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Moves the centre to the step containing a millisecond time and redraws, without notifying
	 * the listener. With sTime 10:00, 10:25 gives step 2; if step 2 lies in no range, the centre
	 * jumps to the next range start.
	 */
	public void setValue(final long value) {
		int divider = computeTime2Value(value);
		// A non-positive time, or one before the first step or past the last, is ignored.
		if (value <= 0 || divider < 0 || divider > mMaxValue)
			return;
		mValue = divider;
		if (!isPointAvailable(mValue))
			mValue = getNextAvailable(mValue);
		postInvalidate();
	}

	/**
	 * Whole ten-minute steps from sTime, truncated toward zero; non-positive input gives 0.
	 * Example: sTime 10:00 and 10:25 give 1500000 / 600000 = 2.
	 */
	private int computeTime2Value(long value) {
		int divider = 0;
		if (value > 0)
			divider = (int) ((value - sTime) / (10 * 60 * 1000));
		return divider;
	}

	/**
	 * Uses the first item's start and the last item's end as the ruler's ends, so the list is read
	 * in time order; ten hours between them give mMaxValue 60. A null or empty list changes
	 * nothing.
	 */
	public void setScaleList(List<Playback.EventInfo> data) {
		if (data == null || data.size() == 0)
			return;
		sTime = data.get(0).startTime;
		eTime = data.get(data.size() - 1).endTime;
		mMaxValue = computeTime2Value(eTime);
		setScalePoints(data);
		// Reports the current value against the new data; with a listener set, mValue is moved
		// onto a range here.
		notifyValueChange();
		postInvalidate();

		log_Reader("get maxValue:" + mMaxValue);
		log_Reader("get sTime:" + sTime);
		log_Reader("get eTime:" + eTime);
	}
	/**
	 * Replaces the ranges; each keeps step bounds for hit tests and the original times for
	 * getOffsetValue.
	 */
	private void setScalePoints(List<Playback.EventInfo> data) {
		points = new ArrayList<>();
		for (Playback.EventInfo value : data) {
			ScalePoint point = new ScalePoint();
			point.sPoint = computeTime2Value(value.startTime);
			point.ePoint = computeTime2Value(value.endTime);
			point.mStart = value.startTime;
			point.mEnd = value.endTime;
			points.add(point);
		}
	}
	/**
	 * True when the step lies inside any range, bounds inclusive; false with no ranges or past
	 * mMaxValue.
	 */
	private boolean isPointAvailable(int point) {
		boolean isPointIn = false;
		if (points == null || point > mMaxValue)
			return isPointIn;
		for (ScalePoint scalePoint : points) {
			if (point >= scalePoint.sPoint && point <= scalePoint.ePoint) {
				isPointIn = true;
				break;
			}
		}
		return isPointIn;
	}
	/**
	 * Returns 1 at or below zero and mMaxValue at or past the end. Otherwise returns the start of
	 * the nearest range beginning after point, or 0 when there is none. nearestGap 0 means nothing
	 * found yet; a real gap is always positive.
	 */
	private int getNextAvailable(int point) {
		int nextPoint = 0;
		if (point <= 0)
			return 1;
		else if (point >= mMaxValue)
			return mMaxValue;
		else if (points != null) {
			int nearestGap = 0;
			for (ScalePoint scalePoint : points) {
				if (scalePoint.sPoint > point) {
					int gap = (scalePoint.sPoint - point);
					if(nearestGap == 0){
						nearestGap = gap;
						nextPoint = scalePoint.sPoint;
					}
					// Only a strictly smaller gap wins, so among equal starts the earlier list
					// item is kept.
					if (nearestGap != 0 && nearestGap > gap) {
						nearestGap = gap;
						nextPoint = scalePoint.sPoint;
					}
				}
			}
		}
		return nextPoint;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cached size used for the centre x and the tick heights while drawing.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Ticks appear only once a positive maximum is set; the marker is always drawn.
		if(mMaxValue > 0)
			drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}


	/**
	 * Rounds a step's time to an hour for the label: a minute above 50 moves to the next hour, and
	 * hour 24 wraps to 0. Examples: 09:55 gives 10:00, 23:56 gives 00:00, 10:03 gives 10:00.
	 */
	private String computeScaleText(int count){
		String nowTime = computeScaleValue2String(count);
		int nowHour = Integer.valueOf(nowTime.substring(0, 2));
		int nowMinute = Integer.valueOf(nowTime.substring(3));
		if(nowMinute > 50) nowHour += 1;
		if(nowHour % 24 == 0) nowHour = 0;
		return String.format(Locale.CHINA, "%02d:%02d", nowHour, 0);
	}

	private String computeScaleValue2String(int count) {
		long timeDiv = count * 10 * 60 * 1000;
		long now = sTime + timeDiv;
		return dateFormat.format(new Date(now));
	}
	/**
	 * In the half mode labels are count / 2, so counts below 20 print one digit and are centred by
	 * half a digit width, while larger counts shift by a full width for two digits.
	 */
	private float countLeftStart(int count, float x, float text_width) {
		float sta;
		if (count < 20)
			sta = x - 1f * text_width / 2f;
		else
			sta = x - 2f * text_width / 2f;
		return sta;
	}
	/**
	 * 画刻度线
	 * @param canvas
	 */
	private void drawScaleLine(Canvas canvas) {
		// Draws ticks outward from the centre in pairs, step mValue + i on the right and mValue -
		// i on the left, each shifted by mMove. The bound gives about 2 * mWidth / spacing
		// iterations, and ticks past the padding are skipped rather than ending the loop.
		canvas.save();

		int textPos = 0;

		int startPos = 0;
		int endPos = mWidth * 4;

		float textStart = Layout.getDesiredWidth("0", textPaint);
		float textMi = Layout.getDesiredWidth(":", textPaint);
		for (int i = 0; startPos <= endPos; i++, startPos += mLineDivider * 2 * mDensity) {
			int text_num_size = 4;

			// 右半部分
			float x1 = (mWidth / 2 - mMove + mLineDivider * i * mDensity);
			if (x1 + getPaddingRight() < mWidth) {
				if (isPointAvailable(mValue + i)) {
					drawShadow(canvas, mValue+i);
				}
				// getMinutes returns 60 for an hour tick and 30 for a half-hour tick; any other
				// value draws a short tick.
				int minutes = getMinutes(mValue + i);
				if(minutes == 60){
					canvas.drawLine(x1, getPaddingTop(), x1, ITEM_MAX_HEIGHT * mDensity, linePaint);
					canvas.drawLine(x1, mHeight - getPaddingBottom(), x1,
							mHeight - getPaddingBottom() - ITEM_MAX_HEIGHT * mDensity, linePaint);
					// Labels are drawn only for steps within the ruler's range.
					if(mValue+i <= mMaxValue) {
						switch (mModType) {
							case MOD_TYPE_HALF:
								textPos = mValue + i;
								float padding_width = countLeftStart(textPos, x1, textStart);
								canvas.drawText(String.valueOf((mValue + i) / 2), padding_width, getHeight() - textStart, textPaint);
								break;
							case MOD_TYPE_ONE:
								textPos = mValue + i;
								// Shifts x left by half the width of four digits and a colon to
								// centre the HH:mm text on the tick.
								canvas.drawText(computeScaleText(textPos), x1 - (text_num_size * textStart + textMi) / 2f,
										getPaddingTop() + (ITEM_MAX_HEIGHT + textStart) * mDensity, textPaint);
								break;
						}
					}
				}else if(minutes == 30) {
					canvas.drawLine(x1, getPaddingTop(), x1, ITEM_MID_HEIGHT * mDensity, linePaint);
					canvas.drawLine(x1, mHeight - getPaddingBottom(), x1,
							mHeight - getPaddingBottom() - ITEM_MID_HEIGHT * mDensity, linePaint);
				}else{
					canvas.drawLine(x1, getPaddingTop(), x1, ITEM_MIN_HEIGHT * mDensity, linePaint);
					canvas.drawLine(x1, mHeight - getPaddingBottom(), x1,
							mHeight - getPaddingBottom() - ITEM_MIN_HEIGHT * mDensity, linePaint);
				}
			}

			//左半部分
			x1 = (mWidth / 2 - mMove - mLineDivider * i * mDensity);
			// Mirror of the right half; at i = 0 both halves draw the centre step.
			if (x1 > getPaddingLeft()) {
				if (isPointAvailable(mValue - i)) {
					drawShadow(canvas, mValue - i);
				}
				int minutes = getMinutes(mValue - i);
				if(minutes == 60){
					canvas.drawLine(x1, getPaddingTop(), x1, ITEM_MAX_HEIGHT * mDensity, linePaint);
					canvas.drawLine(x1, mHeight - getPaddingBottom(), x1,
							mHeight - getPaddingBottom() - ITEM_MAX_HEIGHT * mDensity, linePaint);
					if(mValue-i >= 0) {
						switch (mModType) {
							case MOD_TYPE_HALF:
								textPos = mValue - i;
								float padding_width = countLeftStart(textPos, x1, textStart);
								canvas.drawText(String.valueOf((mValue - i) / 2), padding_width, getHeight() - textStart, textPaint);
								break;
							case MOD_TYPE_ONE:
								textPos = mValue - i;
								canvas.drawText(computeScaleText(textPos), x1 - (text_num_size * textStart + textMi) / 2f,
										getPaddingTop() + (ITEM_MAX_HEIGHT + textStart) * mDensity, textPaint);
								break;
						}
					}
				}else if(minutes == 30) {
					canvas.drawLine(x1, getPaddingTop(), x1, ITEM_MID_HEIGHT * mDensity, linePaint);
					canvas.drawLine(x1, mHeight - getPaddingBottom(), x1,
							mHeight - getPaddingBottom() - ITEM_MID_HEIGHT * mDensity, linePaint);
				}else{
					canvas.drawLine(x1, getPaddingTop(), x1, ITEM_MIN_HEIGHT * mDensity, linePaint);
					canvas.drawLine(x1, mHeight - getPaddingBottom(), x1,
							mHeight - getPaddingBottom() - ITEM_MIN_HEIGHT * mDensity, linePaint);
				}
			}
		}
		canvas.restore();
	}

	/**
	 * 画中间位置的指示线条
	 * @param canvas
	 */
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		// Triangle half-width and height in raw pixels, not density-scaled; the triangles point
		// inward from the top and bottom edges.
		int index_width = 14;
		int index_height = 18;
		// 画中间的线
		canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, redPaint);
		//上面的三角形
		Path path1 = new Path();
		path1.moveTo(mWidth / 2 - index_width, 0);
		path1.lineTo(mWidth / 2, 0 + index_height);
		path1.lineTo(mWidth / 2 + index_width, 0);
		canvas.drawPath(path1,ovalPaint);

		//下面的三角形
		Path path2 = new Path();
		path2.moveTo(mWidth / 2 - index_width, mHeight);
		path2.lineTo(mWidth / 2, mHeight - index_height);
		path2.lineTo(mWidth / 2 + index_width, mHeight);
		canvas.drawPath(path2, ovalPaint);
		canvas.restore();
	}

	/**
	 * 画阴影部分
	 * @param canvas
	 * @param position
	 */
	private void drawShadow(Canvas canvas, int position) {
		canvas.save();
		// One step's width in pixels; a cell is filled between this step and its neighbour away
		// from the centre when that neighbour is also in a range.
		int shadow_width = (int) (mLineDivider * mDensity);
		// Steps from the centre, positive to the left. Example: mValue 10 and position 8 give 2,
		// so with step 7 also in a range the cell from centre - 3w to centre - 2w is filled.
		int endPosition = mValue - position;
		Rect shadow = null;
		if (endPosition > 0 && isPointAvailable(position - 1)) {
			shadow = new Rect(mWidth / 2 - (endPosition + 1) * shadow_width, 0, mWidth / 2 - endPosition * shadow_width, mHeight);
			canvas.drawRect(shadow, shadowPaint);
		} else if (endPosition == 0) {
			if (mValue - 1 > 0 && isPointAvailable(mValue - 1)) {
				shadow = new Rect(mWidth / 2 - shadow_width, 0, mWidth / 2, mHeight);
				canvas.drawRect(shadow, shadowPaint);
			}
			if (mValue + 1 <= mMaxValue && isPointAvailable(mValue + 1)) {
				shadow = new Rect(mWidth / 2, 0, mWidth / 2 + shadow_width, mHeight);
				canvas.drawRect(shadow, shadowPaint);
			}
		} else if (endPosition < 0 && isPointAvailable(position + 1)) {
			endPosition = Math.abs(endPosition);
			shadow = new Rect(mWidth / 2 + endPosition * shadow_width, 0, mWidth / 2 + (endPosition + 1) * shadow_width, mHeight);
			canvas.drawRect(shadow, shadowPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag adds the leftward finger movement to mMove, so dragging left raises the value.
		// Release rounds and reports first, which sets mLastX to 0, then starts a fling from x 0
		// that computeScroll measures against that same mLastX.
		int action = event.getAction();
		int x = (int) event.getX();

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling, so only the finger moves the value.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}
			mLastX = x;
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mMove += mLastX - x;
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			countMoveEnd();
			countVelocityTracker(event);
			return false;
		default:
			break;
		}
		// Updated after each handled event so the next move measures only the new distance.
		mLastX = x;
		return true;
	}

	/**
	 * 计算滚动速度
	 * @param event
	 */
	private void countVelocityTracker(MotionEvent event) {
		// Velocity in pixels per second; only a speed above the system minimum starts a fling.
		mVelocityTracker.computeCurrentVelocity(1000); // maxVelocity ，速度最大值
		float xVelocity = mVelocityTracker.getXVelocity(); // velocity of X
		// finger
		if (Math.abs(xVelocity) > mMinVelocity) {
			// The fling starts at 0 with unbounded limits; changeMoveAndValue stops it when the
			// value reaches either end of the ruler.
			mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		}
	}

	/**
	 * 计算移动的距离和数值
	 */
	private void changeMoveAndValue() {
		// Moves whole steps out of mMove and keeps the remainder. Example: spacing 10 at density 2
		// is 20 px; mMove 45 adds 2 steps and leaves 5. Reaching 0 or passing mMaxValue clamps the
		// value, clears mMove and stops any fling.
		int tValue = (int) (mMove / (mLineDivider * mDensity));
		if (Math.abs(tValue) > 0) {
			mValue += tValue;
			mMove -= mLineDivider * tValue * mDensity;
			if (mValue <= 0 || mValue > mMaxValue) {
				mValue = mValue <= 0 ? 0 : mMaxValue;
				mMove = 0;
				mScroller.forceFinished(true);
			}
		}
		postInvalidate();
	}

	/**
	 * 计算滚动结束
	 */
	private void countMoveEnd() {
		// Rounds leftover pixels to the nearest step: 12 px of a 20 px step is 0.6, one more step,
		// while 8 px adds none. The result is then clamped to 0 through mMaxValue.
		int roundMove = Math.round(mMove / (mLineDivider * mDensity));
		mValue = mValue + roundMove;

		mValue = mValue <= 0 ? 0 : mValue;
		mValue = mValue > mMaxValue ? mMaxValue : mValue;

		// Zero matches the start x of the fling that begins right after a release.
		mLastX = 0;
		mMove = 0;
		notifyValueChange();
		postInvalidate(); // 刷新
	}

	/**
	 * Rounds a step's minute to the nearest ten, reporting 0 as 60, so the drawing code can test
	 * for hour and half-hour ticks. Examples: 10:03 gives 60, 10:27 gives 30, 10:55 gives 60,
	 * 10:46 gives 50.
	 */
	private int getMinutes(int position) {
		long time = sTime +  position * 10 * 60 * 1000;
		int minutes = getMinute(time);
		int remainder = minutes % 10;
		if(remainder < 5){
			minutes -= remainder;
			if(minutes == 0) minutes = 60;
		}else
			minutes += 10 - remainder;
		return minutes;
	}
	private int getMinute(long time) {
		return Integer.valueOf(dateFormat.format(new Date(time)).split(":")[1]);
	}

	/**
	 * Turns a step into a millisecond time, using the start minute of the range that contains it,
	 * capped at eTime; returns 0 while no ranges are set.
	 */
	private long getOffsetValue(int position){
		long eventStart = 0;
		if (points != null) {
			for (ScalePoint point :
					points) {
				if (position >= point.sPoint && position <= point.ePoint) {
					eventStart = point.mStart;
					break;
				}
			}
			long startMinute =  getMinute(sTime) % 10;
			long eventMinute =  getMinute(eventStart) % 10;
			// Shifts the time by the event's minute offset within its 10-minute step. Example:
			// sTime 10:03 and an event start of 11:07 give 7 - 3 = 4, so step 6 maps to 11:07; sTime
			// 10:07 and an event start of 11:03 give (3 - 7 + 10) % 10 = 6, so step 5 maps to 11:03.
			long minuteOffset = (eventMinute - startMinute + 10) % 10;
			long newTime = sTime +  position * 10 * 60 * 1000 + minuteOffset * 60 * 1000;
			if (newTime >= eTime)
				newTime = eTime;
			return newTime;
		}
		return 0;
	}
	private static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	private void notifyValueChange() {
		// Only with a listener set is the value moved onto a range and reported; the half mode
		// reports half of the computed time.
		if (mListener != null) {
			if(!isPointAvailable(mValue)){
				mValue = getNextAvailable(mValue);
			}
			long newTime = getOffsetValue(mValue);
			LogUtils.e("---------------newTime:" + newTime);
			if (mModType == MOD_TYPE_ONE)
				mListener.onValueChange(newTime);
			if (mModType == MOD_TYPE_HALF)
				mListener.onValueChange(newTime / 2);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) { // 如果返回true，表示动画还没有结束
			// 数值还没有稳定
			if (mScroller.getCurrX() == mScroller.getFinalX()) { // 已经稳定下来
				// Reaching the final x ends the fling the same way a finger release does.
				countMoveEnd();
			} else {
				int xPosition = mScroller.getCurrX();
				// The scroller x grows in the fling's direction, so this delta has the same sign
				// as a drag in that direction.
				mMove += (mLastX - xPosition);
				changeMoveAndValue();
				mLastX = xPosition;
			}
		}
	}

	/**
	 * Receives a millisecond time when a gesture or fling ends, and from setScaleList and
	 * initViewParam.
	 */
	public interface OnValueChangeListener {
		void onValueChange(long value);
	}
	/**
	 * One event range: sPoint and ePoint are step indexes from computeTime2Value, and mStart and
	 * mEnd are the original times.
	 */
	public static class ScalePoint {
		public int sPoint;
		public int ePoint;
		public long mStart;
		public long mEnd;
	}

	private void log_Reader(String msg){
		Log.d("wheel", msg);
	}

}
