// Stand-in for the YY video SDK (not served): hears recording errors.
package com.ycloud.api.videorecord;

public interface MediaRecordErrorListener {
    void onVideoRecordError(int errorType, String error);
}
