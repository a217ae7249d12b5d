/*
 * Touch listener that shrinks a view slightly while pressed and restores full scale on release or
 * cancel.
 */
package com.duowan.bi.view;

import android.view.MotionEvent;
import android.view.View;

public class ScaleTouchListener implements View.OnTouchListener {
    // 按下时缩小的像素量（5dp），首次按下时计算
    private static float pressShrink = -1;

    private void resetScale(View v) {
        v.setScaleX(1f);
        v.setScaleY(1f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Zero-size views are skipped, so the division cannot be by zero. Example: density
                // 3 gives 15px, and a 300x150 view scales to 1 - 15/300 = 0.95 on both axes.
                if (v.getWidth() > 0 && v.getHeight() > 0) {
                    // The value is static, so the first computed density is reused by every
                    // instance.
                    if (pressShrink < 0) {
                        pressShrink = 5 * v.getResources().getDisplayMetrics().density;
                    }

                    float baseSize = Math.max(v.getWidth(), v.getHeight());
                    v.setScaleX(1f - pressShrink / baseSize);
                    v.setScaleY(1f - pressShrink / baseSize);
                }

                break;

            case MotionEvent.ACTION_UP:
                resetScale(v);
                break;

            case MotionEvent.ACTION_CANCEL:
                resetScale(v);
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
