/*
 * Static helpers that write a message to android.util.Log at info, debug or error level, turning
 * any object, null included, into text with String.valueOf. A call without a tag uses "LogUtil".
 */
package com.duowan.bi.bibaselib.util;

import android.util.Log;

/**
 * Log helper of the base library: writes to android.util.Log.
 */
public final class LogUtil {
    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void log(Object msg) {
        log(TAG, msg);
    }

    public static void log(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
