package com.yy.flowimage.videocompose;

/**
 * Progress and end of a compose (export) of the flow image video.
 */
public interface OnComposeListener {

    void onComposeCompleted();

    void onComposeError(Throwable e);

    /**
     * @param progress 0..100
     */
    void onComposeProgress(int progress);
}
