/*
 * Sly message wrapping one MergeProgressEvent so merge progress can travel on the Sly bus; the
 * wrapped event is kept by reference.
 */
package com.bi.minivideo.main.camera.localvideo.events;

import com.bi.minivideo.main.camera.record.event.MergeProgressEvent;

import tv.athena.core.sly.SlyMessage;

/**
 * @Description: 合成进度回调Event
 */
public final class RecordEvent implements SlyMessage {

    private final MergeProgressEvent result;

    public RecordEvent(MergeProgressEvent result) {
        this.result = result;
    }

    public MergeProgressEvent getResult() {
        return this.result;
    }
}
