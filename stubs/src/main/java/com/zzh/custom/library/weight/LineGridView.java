// Stand-in for the LineGridView of the unpublished com.zzh.custom.library widget jar, written from the app's calls.
package com.zzh.custom.library.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that draws thin grey lines between its cells: a line under every cell that has a row
 * below it, and one on the right of every cell that is not last in its row.
 */
public class LineGridView extends GridView {

	private final Paint mLinePaint = new Paint();

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xffdddddd);
		mLinePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		int total = getAdapter().getCount();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			int position = first + i;
			if ((position + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
			if (position + columns < total) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
		}
	}
}
