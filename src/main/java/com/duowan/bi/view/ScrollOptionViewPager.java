/*
 * A ViewPager that ignores swipes while setScrollable(false) is in force. Both touch hooks then
 * return false, so touches go to the pages and their parents instead. setCurrentItem still changes
 * pages.
 */
package com.duowan.bi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose swiping may be turned off (pages then change only from code).
 */
public class ScrollOptionViewPager extends ViewPager {
    private boolean scrollable = true;

    public ScrollOptionViewPager(Context context) {
        super(context);
    }

    public ScrollOptionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: when swiping is off the superclass never sees the event, so no drag can
        // start.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
