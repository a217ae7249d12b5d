package com.yy.biu.biz.edit.localvideoedit;

import android.graphics.Rect;

/**
 * The player of a material edit page, as the page's scroll handling sees it: whether it is on
 * screen (filling rect with its visible part), playing, and pause/resume of its preview.
 */
public interface MaterialMediaPlayerProtocol {
    boolean getVisibleRect(Rect rect);

    boolean isPlaying();

    void pausePreview();

    void resumePreview();
}
