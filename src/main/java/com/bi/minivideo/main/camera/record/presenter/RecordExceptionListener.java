/*
 * Receives the media recorder's errors and only logs them with their type and text; nothing else
 * reacts to them here.
 */
package com.bi.minivideo.main.camera.record.presenter;

import com.ycloud.api.videorecord.MediaRecordErrorListener;
import com.yy.mobile.util.log.MLog;

/**
 * Logs the recorder's errors.
 */
public class RecordExceptionListener implements MediaRecordErrorListener {
    @Override
    public void onVideoRecordError(int errorType, String error) {
        MLog.error("RecordExceptionListener", "record error " + errorType + ": " + error);
    }
}
