/*
 * Works out whether the soft keyboard is shown from how much of the window's bottom is covered
 * after each global layout. A subclass gets onVisibilityChanged only when that state changes, once
 * addListener has attached it to a view's tree observer.
 */
package com.yy.bimodule.music.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard comes up or goes down over a screen: the screen's visible part is then more than a
 * quarter shorter than its window.
 */
public class KeyboardVisibilityHelper {

    public abstract static class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View decorView;
        /**
         * Null until the first layout, so the first measurement is always reported.
         */
        private Boolean visible;

        public KeyboardVisibilityListener(Activity activity) {
            this.decorView = activity.getWindow().getDecorView();
        }

        public abstract void onVisibilityChanged(boolean isVisible);

        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            int height = decorView.getRootView().getHeight();
            // With a root height of 2000 px, a visible frame ending at 1400 leaves 600 > 500
            // covered, so the keyboard counts as up; ending at 1900 leaves 100, so it counts as
            // down. A height of 0 before layout counts as down.
            boolean isVisible = height > 0 && height - frame.bottom > height / 4;
            if (visible == null || visible != isVisible) {
                visible = isVisible;
                onVisibilityChanged(isVisible);
            }
        }
    }

    public static void addListener(View root, KeyboardVisibilityListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static void removeListener(View root, KeyboardVisibilityListener listener) {
        if (listener != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
