package com.yy.bi.videoeditor.callback;

/**
 * What the preview player tells the editor: prepared, first frame drawn, playing, stopped,
 * position, and the face-mesh avatar loaded.
 */
public interface MediaCallback {
    void onPrepared();

    void onRenderStart();

    void onStartPlay();

    void onStopPlay();

    void onProgress(long position, long duration);

    void faceMeshAvatarLoaded();
}
