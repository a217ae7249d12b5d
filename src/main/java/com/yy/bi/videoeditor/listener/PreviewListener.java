package com.yy.bi.videoeditor.listener;

/**
 * What a video preview screen hears from its player: prepared, first frame drawn, playing,
 * stopped, position and end of the video.
 */
public interface PreviewListener {
    void onPrepared();

    void onRenderStart();

    void onStartPlay();

    void onStopPlay();

    void onProgress(long position, long duration);

    void onPlayCompleted();
}
