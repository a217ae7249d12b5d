/*
 * Checked exception for video-editing failures, carrying an optional user-facing tip beside the
 * cause or detail message.
 */
package com.yy.bi.videoeditor.exception;

import android.text.TextUtils;

/**
 *
 * 视频编辑过程中的异常
 */
public class VideoEditException extends Exception {

    private String uiTips;

    public VideoEditException(String uiTips, Throwable throwable) {
        super(throwable);
        this.uiTips = uiTips;
    }

    public VideoEditException(String uiTips, String detailMessage) {
        super(detailMessage);
        this.uiTips = uiTips;
    }

    public String getUiTips() {
        return uiTips;
    }

    @Override
    public String toString() {
        // A non-empty tip goes in front, joined by a comma; a null or empty tip leaves the
        // standard text alone.
        String stackInfo = super.toString();
        if (TextUtils.isEmpty(uiTips)) {
            return stackInfo;
        } else {
            return uiTips + "," + stackInfo;
        }
    }
}
