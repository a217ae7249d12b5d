/*
 * A ViewPager whose swipe paging can be switched off. While scrollable is false, both touch hooks
 * return false without calling the ViewPager code, so no drag starts and the pager does not
 * consume touches.
 */
package com.duowan.bi.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The browse screen's pager: paging by swipe can be switched off while items are being selected.
 */
public class LocalEditedBrowseViewPager extends ViewPager {
    private boolean scrollable = true;

    public LocalEditedBrowseViewPager(Context context) {
        super(context);
    }

    public LocalEditedBrowseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The check short-circuits: when off, ViewPager's own handling is not called at all.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
