/*
 * Adapts a VideoTranscoder to TranscodeTask, where cancelling stops the transcoder and then
 * releases it.
 */
package com.bi.minivideo.main.camera.task;

import com.ycloud.api.process.VideoTranscoder;

/**
 * A transcode as a cancellable task.
 */
public class TranscodeProcessTask {

    public static TranscodeTask wrap(final VideoTranscoder transcoder) {
        return () -> {
            transcoder.cancel();
            transcoder.release();
        };
    }
}
