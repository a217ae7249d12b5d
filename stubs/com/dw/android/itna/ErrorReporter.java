// Stand-in for the device-id SDK's error reporter (not served): reports to no one; the error only goes to the log.
package com.dw.android.itna;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.w("ErrorReporter", "error", error);
    }
}
