/*
 * A horizontal ProgressBar that draws itself as a line for the reached part, then the percentage
 * text, then a line for the rest, all centred vertically. initAttrs sets defaults, lets XML
 * attributes override them, and sets the text size on the shared Paint. onMeasure computes
 * contentWidth, and onDraw lays everything out within it, so a measure pass has to run before
 * drawing makes sense.
 */
package com.bi.minivideo.main.music.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.bi.minivideo.main.R;

/**
 * 可显示当前进度的ProgressBar
 */
public class HorizontalProgressbarWithProgress extends ProgressBar
{

	/**
	 * 进度条与文本之间的距离（默认10dp)
	 */
	protected int textOffset;

	/**
	 * 文本的颜色
	 */
	protected int progressTextColor;

	/**
	 * 文本的字体大小
	 */
	protected int progressTextSize;

	/**
	 * 已到达的进度条颜色
	 */
	protected int reachColor;

	/**
	 * 未达到的进度条颜色
	 */
	protected int unreachColor;

	/**
	 * 已到达的进度条高度
	 */
	protected int reachHeight;

	/**
	 * 未达到的进度条高度
	 */
	protected int unreachHeight;

	/**
	 * 绘制时控制的总宽度，内部绘制的范围
	 */
	protected int contentWidth;


	/**
	 * A single Paint is used for measuring text and drawing both lines. The text size set in
	 * initAttrs feeds both measureHeight and onDraw, while color and stroke width are set again
	 * before each use.
	 */
	protected Paint paint = new Paint();

	public HorizontalProgressbarWithProgress(Context context)
	{
		this(context, null);
	}

	public HorizontalProgressbarWithProgress(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public HorizontalProgressbarWithProgress(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

	private void initAttrs(AttributeSet attrs)
	{
		// Defaults are assigned first so that each one becomes the fallback when its XML attribute
		// is missing.
		progressTextSize = spToPx(10);
		progressTextColor = 0xFFFC00D1;
		unreachColor = 0xFFD3D6DA;
		unreachHeight = dipToPx(2);
		reachColor = 0xFFFC00D1;
		reachHeight = dipToPx(2);
		textOffset = dipToPx(10);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressbarWithProgress);
		// getDimension returns pixels as a float, and the cast truncates it, so 10.7 becomes 10.
		progressTextSize = (int) typedArray.getDimension(R.styleable.HorizontalProgressbarWithProgress_progress_text_size, progressTextSize);
		progressTextColor = typedArray.getColor(R.styleable.HorizontalProgressbarWithProgress_progress_text_color, progressTextColor);
		unreachColor = typedArray.getColor(R.styleable.HorizontalProgressbarWithProgress_progress_unreach_color, unreachColor);
		unreachHeight = (int) typedArray.getDimension(R.styleable.HorizontalProgressbarWithProgress_progress_unreach_height, unreachHeight);
		reachColor = typedArray.getColor(R.styleable.HorizontalProgressbarWithProgress_progress_reach_color, reachColor);
		reachHeight = (int) typedArray.getDimension(R.styleable.HorizontalProgressbarWithProgress_progress_reach_height, reachHeight);
		textOffset = (int) typedArray.getDimension(R.styleable.HorizontalProgressbarWithProgress_progress_text_offset, textOffset);
		// The TypedArray has to be recycled once reading is done, and all values have been copied
		// out by this point.
		typedArray.recycle();

		// This must happen before measuring, because measureHeight reads ascent and descent from
		// this Paint.
		paint.setTextSize(progressTextSize); // 设置字体大小
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.save();
		//去掉了所有的padding
		canvas.translate(getPaddingLeft(), getHeight() / 2);
		boolean noNeedUnreach = false;

		//文本的宽度
		String text = getProgress() + "%";
		int textWidth = (int) paint.measureText(text);
		// Float division of progress by max. Example: progress 40, max 100, contentWidth 300 gives
		// 0.4, so progressX is 120.
		float radio = getProgress() * 1.0f / getMax();

		//draw reach bar
		float progressX = radio * contentWidth;

		// Keeps the text inside the bar. Example: progress 95 of 100, contentWidth 300, textWidth
		// 30 gives progressX 285, and 285 + 30 > 300, so progressX becomes 270 and the unreached
		// line is not drawn.
		if (progressX + textWidth > contentWidth)
		{
			progressX = contentWidth - textWidth;
			noNeedUnreach = true;
		}
		// textOffset / 2 is integer division, so an offset of 10 leaves a gap of 5 and endX is 115
		// in the 40% example. Near 0% endX is not positive, and the reached line is skipped.
		float endX = progressX - textOffset / 2;        //text前面的位置
		if (endX > 0)
		{
			paint.setColor(reachColor);
			paint.setStrokeWidth(reachHeight);
			canvas.drawLine(0, 0, endX, 0, paint);
		}
		//draw text
		paint.setColor(progressTextColor);
		// This is the baseline offset for the text. With ascent -20 and descent 5 it gives y = 7.
		int y = (int) -((paint.descent() + paint.ascent()) / 2.0f);        //高度修正
		// The text starts at progressX, so its left edge follows the progress point.
		canvas.drawText(text, progressX, y, paint);

		// draw unreach bar
		if (!noNeedUnreach)            //如果不超过，才画unreach
		{
			// The line starts after the half gap and the text. With progressX 120, gap 5 and
			// textWidth 25 it runs from 150 to contentWidth.
			float start = progressX + textOffset / 2 + textWidth;
			paint.setColor(unreachColor);
			paint.setStrokeWidth(unreachHeight);
			canvas.drawLine(start, 0, contentWidth, 0, paint);
		}

		// Restoring undoes the translate, so later drawing on this canvas starts from the original
		// origin.
		canvas.restore();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// super.onMeasure runs first, and its result is then replaced by the dimensions set below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The width is taken from the spec size in every mode.
		int widthInfo = MeasureSpec.getSize(widthMeasureSpec);    //测量出建议我们的宽度
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(widthInfo, height);

		// Horizontal padding is removed here because onDraw has already moved past the left
		// padding.
		contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

	}

	/**
	 * In EXACTLY mode the spec size is kept. Otherwise the height is the vertical padding plus the
	 * largest of the two bar heights and the text height, capped at the spec size in AT_MOST.
	 * Example: no padding, 2px bars and 14px text give 14.
	 */
	private int measureHeight(int measureSpec)
	{
		//参数的声明和初始化
		int mode = MeasureSpec.getMode(measureSpec);
		int val = MeasureSpec.getSize(measureSpec);
		int height = val;
		//根据mode来修正高度
		if (mode != MeasureSpec.EXACTLY)
		{
			// descent is positive and ascent negative, so their difference is the full height of
			// the text line.
			int textHeight = (int) (paint.descent() - paint.ascent());
			height = getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachHeight, unreachHeight), Math.abs(textHeight));
			if (mode == MeasureSpec.AT_MOST)
			{
				height = Math.min(height, val);
			}
		}
		return height;
	}

	protected int dipToPx(int dip)
	{
		// The cast truncates. For example, 2dip at density 3.0 gives 6px.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics()));
	}

	protected int spToPx(int sp)
	{
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
	}
}
