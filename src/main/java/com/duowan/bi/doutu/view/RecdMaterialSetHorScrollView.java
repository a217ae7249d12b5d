/*
 * Horizontal scroll view that records whether a finger is currently down on it and logs an
 * analytics event at the start of each touch, without changing the scrolling itself.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.duowan.bi.utils.StatisticsUtil2;

public class RecdMaterialSetHorScrollView extends HorizontalScrollView {
    private boolean touching = false;

    public RecdMaterialSetHorScrollView(Context context) {
        this(context, null);
    }

    public RecdMaterialSetHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTouching(){
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                touching = true;
                StatisticsUtil2.onEvent(getContext(), "ZBHotEmojiPkgScollCount");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both UP and CANCEL clear the flag, so an interrupted gesture does not leave it
                // stuck at true.
                touching = false;
                break;
        }

        // Every event still reaches the normal scroll handling.
        return super.dispatchTouchEvent(ev);
    }
}
