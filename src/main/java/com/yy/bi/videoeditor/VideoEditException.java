/*
 * An Exception that carries a tip for the user beside the usual cause or message, and toString
 * puts that tip first when one is set.
 */
package com.yy.bi.videoeditor;

import android.text.TextUtils;

public class VideoEditException extends Exception {

    // UI提示语，用来给用户展示
    private String uiTips;

    public String getUiTips() {
        return uiTips;
    }

    public VideoEditException(String uiTips, Throwable throwable) {
        super(throwable);
        this.uiTips = uiTips;
    }

    @Override
    public String toString() {
        String exceptionInfo = super.toString();
        // A null or empty tip leaves the plain Exception text; otherwise the result is the tip, a
        // comma, then that text.
        return !TextUtils.isEmpty(uiTips) ? uiTips + "," + exceptionInfo : exceptionInfo;
    }

    public VideoEditException(String uiTips, String message) {
        super(message);
        this.uiTips = uiTips;
    }
}
