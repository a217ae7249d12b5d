/*
 * Turns ResultReceiver results into ICallback calls on the thread of the Handler passed in.
 * RESULT_PROGRESS reads a percent from VALUE_PROGRESS and calls onProgress; RESULT_STATUS reads a
 * status from VALUE_STATUS and a Bundle from VALUE_EXTRAS and calls onStatus. Other codes are only
 * logged, and all results are dropped while no callback is set.
 */
package com.bi.minivideo.expose;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.yy.mobile.util.log.MLog;

public class ExposeResultReceiver extends ResultReceiver {

    public static final int RESULT_PROGRESS = 1;
    public static final int RESULT_STATUS = 2;
    public static final String VALUE_PROGRESS = "value_progress";
    public static final String VALUE_STATUS = "value_status";
    public static final String VALUE_EXTRAS = "value_extras";

    ICallback callback;

    public ExposeResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case RESULT_PROGRESS:
                // getInt yields 0 when the key is absent, so a bundle without a percent reports 0.
                int percent = resultData.getInt(VALUE_PROGRESS);
                if (callback != null) {
                    callback.onProgress(percent);
                }
                break;
            case RESULT_STATUS:
                int status = resultData.getInt(VALUE_STATUS);
                Bundle extras = resultData.getBundle(VALUE_EXTRAS);
                if (callback != null) {
                    callback.onStatus(status, extras);
                }
                break;
            default:
                MLog.debug("", "result code " + resultCode + " not found.");
                break;
        }
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }
}
