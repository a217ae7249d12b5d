package com.bi.baseapi.service.expose;

import tv.athena.core.sly.SlyMessage;

/**
 * Progress or status of a video export (status 18: progress, 20: done).
 */
public class ExposeEvent implements SlyMessage {

    public long videoId;
    public int stage;
    public int status;
    public int progress;

    @Override
    public String toString() {
        return "ExposeEvent{videoId=" + videoId + ", stage=" + stage + ", status=" + status + ", progress=" + progress + "}";
    }
}
