package com.bi.minivideo.main.camera.task;

/**
 * A running media job (transcode or snapshot) that can be cancelled.
 */
public interface TranscodeTask {
    void cancel();
}
