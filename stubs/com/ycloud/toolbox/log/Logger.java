// Stand-in for the YY video SDK's log (not served): writes to android.util.Log.
package com.ycloud.toolbox.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
