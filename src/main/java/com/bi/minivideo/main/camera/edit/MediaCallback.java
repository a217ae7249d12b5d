package com.bi.minivideo.main.camera.edit;

/**
 * What the edit screen's preview tells its panels: prepared, first frame drawn, playing,
 * stopped, and the position while playing (ms). The editor's preview holder takes these as its
 * own listeners; the face-mesh report of that holder means nothing here.
 */
public interface MediaCallback extends com.yy.bi.videoeditor.callback.MediaCallback {

    void onPrepared();

    void onRenderStart();

    void onStartPlay();

    void onStopPlay();

    void onProgress(long position, long duration);

    @Override
    default void faceMeshAvatarLoaded() {
    }
}
