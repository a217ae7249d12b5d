/*
 * A Runnable that marks the owning preview fragment as not playing by calling its updatePlaying
 * with false.
 */
package com.yy.bi.videoeditor.ui;

class ResetPreviewTask implements Runnable {
    final BaseVideoPreviewFragment fragment;

    ResetPreviewTask(BaseVideoPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updatePlaying(false);
    }
}
