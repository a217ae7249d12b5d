// Stand-in for the YY video SDK (not served): a recorder failure.
package com.ycloud.mediarecord;

public class VideoRecordException extends Exception {
    public final String message;

    public VideoRecordException(String message) {
        super(message);
        this.message = message;
    }
}
