/*
 * Carries a failed publish as a message: an int error message value, a numeric error code and the
 * path of the video file, all fixed when the message is built.
 */
package com.yy.framework.message;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when publishing a video fails; the base activity offers a retry.
 */
public class PublishFailMessage implements SlyMessage {

    private final int errorMessage;
    private final long errorCode;
    private final String videoPath;

    public PublishFailMessage(int errorMessage, long errorCode, String videoPath) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.videoPath = videoPath;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
