// Replacement for the commonutil keyboard listener (not served), written from its callers.
package com.dralavo.commonutil.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/** Hears the activity's layout and reports when the keyboard comes up or goes down. */
public abstract class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private Boolean visible;

    public KeyboardVisibilityListener(Activity activity) {
        this.activity = activity;
    }

    public abstract void onKeyboardVisibilityChanged(boolean keyboardVisible);

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView();
        boolean shown = ViewUtil.isKeyboardShown(root);
        if (visible == null || visible != shown) {
            visible = shown;
            onKeyboardVisibilityChanged(shown);
        }
    }
}
