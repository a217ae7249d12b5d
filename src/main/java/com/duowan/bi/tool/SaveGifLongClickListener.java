package com.duowan.bi.tool;

import android.view.View;

/**
 * GIF viewer: a long press on the GIF saves it to the album.
 */
class SaveGifLongClickListener implements View.OnLongClickListener {
    private final GifImageViewerActivity activity;

    SaveGifLongClickListener(GifImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.saveGif();
        return true;
    }
}
