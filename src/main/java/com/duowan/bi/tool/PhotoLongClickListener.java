package com.duowan.bi.tool;

import android.view.View;

/**
 * Picture viewer: a long press on a picture saves the one shown to the album.
 */
class PhotoLongClickListener implements View.OnLongClickListener {
    private final ImageViewerActivity activity;

    PhotoLongClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.saveCurrentImage();
        return true;
    }
}
