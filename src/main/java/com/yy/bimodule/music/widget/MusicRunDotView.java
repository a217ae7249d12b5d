/*
 * Draws three dots in a row and highlights one at a time, moving the highlight every 250 ms while
 * the view is visible. A posted runnable advances dotIndex and reposts itself. The visibility and
 * attach callbacks remove any queued run before posting a new one, so only one chain is scheduled
 * at a time.
 */
package com.yy.bimodule.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p> running dot view
 * 用于animator 显示动画提示效果 </p>
 *
 */
public class MusicRunDotView extends View {
  /**
   * Stops rescheduling once this view's own visibility is not VISIBLE; the redraw requested here
   * happens after the index has advanced, cycling 0, 1, 2, 0.
   */
  private Runnable dotAnimator = new Runnable() {
    @Override
    public void run() {
      invalidate();
      // toChangeDotIndex
      dotIndex++;
      if (dotIndex >= 3) {
        dotIndex = 0;
      }
      if (getVisibility() == VISIBLE) {
        postDelayed(dotAnimator, 250);
      }
    }
  };
  private int dotIndex = 0;
  private Paint dotPaint;
  private float dotRadius;
  private int activeColor;
  private int inactiveColor;

  public MusicRunDotView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint(context);
  }

  public MusicRunDotView(Context context) {
    this(context, null);
  }

  public MusicRunDotView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initPaint(Context context) {
    // Three density-scaled units plus half a pixel, e.g. density 2.0 gives a radius of 6.5 px.
    dotRadius = (float) (3 * context.getResources().getDisplayMetrics().density + 0.5);
    activeColor = 0xffffe000;
    inactiveColor = 0x4dffffff;

    dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dotPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The left and right dots touch the edges and the middle one is centered, e.g. width 100 and
    // radius 6.5 give centers at 6, 50 and 93.
    int centerY = getHeight() / 2;
    dotPaint.setColor(dotIndex == 0 ? activeColor : inactiveColor);
    canvas.drawCircle((int) dotRadius, centerY, dotRadius, dotPaint);
    dotPaint.setColor(dotIndex == 1 ? activeColor : inactiveColor);
    canvas.drawCircle(getWidth() / 2, centerY, dotRadius, dotPaint);
    dotPaint.setColor(dotIndex == 2 ? activeColor : inactiveColor);
    canvas.drawCircle((int) (getWidth() - dotRadius), centerY, dotRadius, dotPaint);
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    removeCallbacks(dotAnimator);
    if (visibility == VISIBLE) {
      post(dotAnimator);
    }
    super.onVisibilityChanged(changedView, visibility);
  }

  @Override
  public void setVisibility(int visibility) {
    removeCallbacks(dotAnimator);
    if (visibility == VISIBLE) {
      post(dotAnimator);
    }
    super.setVisibility(visibility);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Removes queued runs so a detached view is not redrawn.
    removeCallbacks(dotAnimator);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    removeCallbacks(dotAnimator);
    post(dotAnimator);
  }
}
