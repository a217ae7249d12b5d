/*
 * A Runnable that hides the owning preview fragment's cover image and drops its drawable.
 */
package com.yy.bi.videoeditor.ui;

import android.view.View;

class ClearPreviewImageTask implements Runnable {

    final BaseVideoPreviewFragment fragment;

    ClearPreviewImageTask(BaseVideoPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.coverView.setVisibility(View.INVISIBLE);
        fragment.coverView.setImageDrawable(null);
    }
}
