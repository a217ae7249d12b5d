/*
 * Turns the end or failure of an audio clip into the completion or error of an RxJava emitter, so
 * the clip stream ends with the clipper.
 */
package com.bi.musicstore.music.ui;

import com.ycloud.api.process.IMediaListener;

import io.reactivex.Emitter;

/**
 * Ends a music list's clip stream when the audio clipper ends or fails.
 */
class ClipMediaListener implements IMediaListener {
    private final Object owner;
    private final Emitter<?> emitter;

    ClipMediaListener(Object owner, Emitter<?> emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onEnd() {
        emitter.onComplete();
    }

    @Override
    public void onError(int errorType, String error) {
        // The error type and message are kept in the exception text for whoever subscribes.
        emitter.onError(new RuntimeException("clip failed (" + errorType + "): " + error));
    }

    @Override
    public void onExtraInfo(int extraInfoType, String info) {
    }
}
