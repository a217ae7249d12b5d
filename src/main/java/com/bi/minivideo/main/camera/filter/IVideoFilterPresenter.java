package com.bi.minivideo.main.camera.filter;

import android.view.View;

/**
 * A filter presenter: switches filters by swiping over the video.
 */
public interface IVideoFilterPresenter {

    /**
     * Touches on the filter layout that are not swipes go to this listener.
     */
    void setVideoFilterOnTouchListener(View.OnTouchListener onTouchListener);
}
