package com.duowan.bi.tool;

import android.view.View;

/**
 * Picture viewer: tapping a picture closes the viewer.
 *
 * The viewer's PhotoView is still the minified a.a.a.a.d; this listener has the tap method of
 * PhotoView's OnViewTapListener and is to implement that interface of the PhotoView that
 * replaces it.
 */
class PhotoTapListener {
    private final ImageViewerActivity activity;

    PhotoTapListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    public void onViewTap(View view, float x, float y) {
        activity.finish();
    }
}
