package com.bi.minivideo.camera;

/**
 * Whether a video's screenshot and facts could be made.
 */
public interface OnGetMediaInfoListener {
    void onSuccess();

    void onError();
}
