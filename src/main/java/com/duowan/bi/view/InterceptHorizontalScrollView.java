/*
 * Horizontal scroll view that stops its ancestors from intercepting touches while a finger is
 * down, so a vertically scrolling parent cannot take over a horizontal swipe. A flag records
 * whether a touch is in progress, and two getters report it.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class InterceptHorizontalScrollView extends HorizontalScrollView {
    private boolean touching;

    public InterceptHorizontalScrollView(Context context) {
        super(context);
    }

    public InterceptHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //触摸期间禁止父控件拦截事件
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch-down, disallowing interception travels up through every parent, so none
                // of them can steal the following move events.
                touching = true;
                try {
                    requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the gesture, so ancestors regain interception even when
                // the touch is cancelled rather than lifted.
                touching = false;
                try {
                    requestDisallowInterceptTouchEvent(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // The event is always passed to the normal dispatch, so scrolling itself behaves as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True while a finger is down on this view (ancestors may not take the touches then).
     */
    public boolean isIntercepting() {
        return touching;
    }

    /**
     * Returns the same flag as isIntercepting, so it is true for the whole touch, not only while
     * the view moves.
     */
    public boolean isScrolling() {
        return touching;
    }
}
