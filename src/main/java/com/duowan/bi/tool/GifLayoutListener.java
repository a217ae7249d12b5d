package com.duowan.bi.tool;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * GIF viewer: the space the GIF may take is the view's parent; once it is laid out, the view is
 * fitted to it (and the listener goes).
 */
class GifLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final GifImageViewerActivity activity;

    GifLayoutListener(GifImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View container = (View) activity.gifView.getParent();
        if (container == null || container.getWidth() <= 0 || container.getHeight() <= 0) {
            return;
        }
        activity.gifView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.containerWidth = container.getWidth();
        activity.containerHeight = container.getHeight();
        activity.updateViewSize();
    }
}
