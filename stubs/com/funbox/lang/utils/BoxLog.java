// Replacement for the funbox utils library, written from its callers: debug logging.
package com.funbox.lang.utils;

import android.util.Log;

public class BoxLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
