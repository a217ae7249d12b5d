package com.bi.minivideo.main.camera.task;

import com.ycloud.api.process.VideoSnapshot;

/**
 * A snapshot job as a cancellable task.
 */
public class SnapshotProcessTask {

    public static TranscodeTask wrap(final VideoSnapshot snapshot) {
        return snapshot::cancel;
    }
}
