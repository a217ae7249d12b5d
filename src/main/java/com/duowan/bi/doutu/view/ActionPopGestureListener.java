package com.duowan.bi.doutu.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The long-press action popup of a hot picture: flinging it downwards closes it.
 */
class ActionPopGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final float MIN_FLING_VELOCITY = 1500f;

    private final DouTuHotImgActionPop pop;

    ActionPopGestureListener(DouTuHotImgActionPop pop) {
        this.pop = pop;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Mostly downwards, and fast.
        if (velocityY > MIN_FLING_VELOCITY && Math.abs(velocityY) > Math.abs(velocityX) * 2) {
            pop.animateDismiss();
            return true;
        }
        return false;
    }
}
