/*
 * Debug-logs under tag "Bi"; a null message logs "null".
 */
package com.duowan.bi.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Bi";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
