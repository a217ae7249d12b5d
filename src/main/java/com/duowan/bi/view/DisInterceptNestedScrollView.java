/*
 * Records where each touch starts and, on every move, declines to intercept when the horizontal
 * distance from that point exceeds the vertical one, so children keep horizontal gestures. Any
 * other event goes to NestedScrollView's own interception.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A nested scroll view that leaves mostly horizontal moves to its children (it takes only
 * vertical drags).
 */
public class DisInterceptNestedScrollView extends NestedScrollView {
    private float downX;
    private float downY;

    public DisInterceptNestedScrollView(Context context) {
        super(context);
    }

    public DisInterceptNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Moves are measured against this point, so it must be reset on each new touch.
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
