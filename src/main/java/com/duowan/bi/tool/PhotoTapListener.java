/*
 * A tap reported by PhotoViewAttacher finishes the viewer activity; where the tap landed does not
 * matter.
 */
package com.duowan.bi.tool;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Picture viewer: tapping a picture closes the viewer.
 */
class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {
    private final ImageViewerActivity activity;

    PhotoTapListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        activity.finish();
    }
}
