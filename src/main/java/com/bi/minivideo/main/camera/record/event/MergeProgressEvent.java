package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/**
 * Progress or end of joining (or transcoding) the recorded video. An end without an error is a
 * success; its int is the result the job reports.
 */
public class MergeProgressEvent implements SlyMessage {
    public final boolean isEnd;
    /**
     * 0..1 while running.
     */
    public float progress;
    public int result;
    public int errorCode;
    public String error;
    public String outputPath;
    /**
     * Whether the receiver should go on with the result (e.g. open the edit page).
     */
    public boolean notifyResult = true;

    public MergeProgressEvent(boolean isEnd, float progress) {
        this.isEnd = isEnd;
        this.progress = progress;
    }

    public MergeProgressEvent(boolean isEnd, int result) {
        this.isEnd = isEnd;
        this.result = result;
        this.progress = isEnd ? 1f : 0f;
    }

    public MergeProgressEvent(boolean isEnd, String error) {
        this(isEnd, -1, error);
    }

    public MergeProgressEvent(boolean isEnd, int errorCode, String error) {
        this.isEnd = isEnd;
        this.errorCode = errorCode;
        this.error = error == null ? "" : error;
    }

    public boolean isSuccess() {
        return isEnd && error == null;
    }

    public boolean isFailed() {
        return isEnd && error != null;
    }

    @Override
    public String toString() {
        return "MergeProgressEvent{end=" + isEnd + ", progress=" + progress + ", errorCode=" + errorCode + ", error=" + error + "}";
    }
}
