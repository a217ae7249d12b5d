/*
 * A ViewPager whose touch handling can be switched off while it runs. The pageEnable flag gates
 * dispatching, intercepting and handling of touches, and setPageEnable changes it at any time.
 */
package com.duowan.bi.bibaselib.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * While pageEnable is false the pager takes no touch; it starts true.
 */
public class PageEnableViewPager extends ViewPager {
    private boolean pageEnable = true;

    public PageEnableViewPager(Context context) {
        super(context);
    }

    public PageEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pageEnable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pageEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here also keeps the touch from reaching the child pages. When this
        // happens on ACTION_DOWN, the rest of that gesture is not sent to this view either.
        return pageEnable && super.dispatchTouchEvent(ev);
    }

    public void setPageEnable(boolean isEnable) {
        this.pageEnable =  isEnable;
    }
}
