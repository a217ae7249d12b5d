/*
 * Places children left to right and wraps onto a new row once the running row width reaches the
 * available width. onMeasure measures each child unconstrained, works out its rectangle and stores
 * it in a Hashtable keyed by the child. onLayout only applies those stored rectangles, so it
 * depends on a prior measure pass. Children in a row are 10 dp apart, rows are 10 dp apart, and
 * the first row starts 20 px down.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bi.utils.DensityUtil;

import java.util.Hashtable;

/**
 * 功能描述：自动换行布局
 */
public class AutoNextLineLinearLayout extends LinearLayout {
	private Context context;

	public AutoNextLineLinearLayout(Context context, int i,
			int j) {
		super(context);
	}

	/**
	 * Filled by onMeasure with one entry per child and read back by onLayout.
	 */
	Hashtable boundsByChild = new Hashtable();

	public AutoNextLineLinearLayout(Context context) {
		this(context, null);
	}

	public AutoNextLineLinearLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new LinearLayout.LayoutParams(0,
				0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = View.MeasureSpec
				.getSize(widthMeasureSpec);

		final int count = getChildCount();
		int curW = 0;
		int totalW = curW;

		int curH = 0;
		int rowBottom = 0;
		int lastI = 0;
		curLeft = 0;
		curRight = 0;
		curTop = 20;
		curBottom = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.measure(0, 0);

			int cW = child.getMeasuredWidth();
			int cH = child.getMeasuredHeight();
			totalW = curW + cW + DensityUtil.dipToPx(context, 10.0);
			ChildBounds b = new ChildBounds();
			curLeft = getChildLeft(i - lastI, i);
			curRight = curLeft + child.getMeasuredWidth();
			// Example with 1 dp = 1 px, width 300 and three 100-wide children: totals are 110,
			// then 220, then 330. The third child reaches 300, so it wraps to the left padding.
			if (totalW >= widthSize) {
				// wrap: the new line starts with this child's width
				totalW = cW;
				curLeft = getPaddingLeft();
				curRight = curLeft + child.getMeasuredWidth();
				curTop = rowBottom + DensityUtil.dipToPx(context, 10.0);
				lastI = i;
			}
			curBottom = curTop + child.getMeasuredHeight();
			rowBottom = Math.max(rowBottom, curBottom);
			curH = curTop;
			b.left = curLeft;
			b.top = curTop;
			b.right = curRight;
			b.bottom = curBottom;

			boundsByChild.put(child, b);

			curW = totalW;

		}

		// Uses the bottom of the last child, not the tallest bottom in its row.
		setMeasuredDimension(widthSize, curBottom);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ChildBounds ci = (ChildBounds) boundsByChild.get(child);
			if (ci != null) {
				child.layout(ci.left, ci.top, ci.right, ci.bottom);
			} else {
				// No bounds were stored for this child, so it is left unplaced.
				Log.i("MyLayout", "error");
			}
		}

	}

	/**
	 * Recursively adds the widths of the num children before index width, plus a 10 dp gap after
	 * each, to the left padding.
	 */
	public int getChildLeft(int num, int width) {
		if (num > 0) {
			return getChildLeft(num - 1, width - 1)
					+ getChildAt(width - 1).getMeasuredWidth() + DensityUtil.dipToPx(context, 10.0);

		}
		return getPaddingLeft();
	}

	private class ChildBounds {
		int left, top, right, bottom;
	}

	int curLeft, curTop, curRight, curBottom;
}
