// Replacement for the YY mobile logger (not served), written from its callers: writes to android.util.Log.
package com.yy.mobile.util.log;

import android.util.Log;

import java.util.IllegalFormatException;

/** Formats the message with its arguments; a Throwable after the message is logged with its stack trace. */
public final class MLog {
    private MLog() {
    }

    public static boolean isLogLevelAboveDebug() {
        return !Log.isLoggable("MLog", Log.DEBUG);
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void warn(String tag, String format, Throwable error, Object... args) {
        Log.w(tag, format(format, args), error);
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void error(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error), error);
    }

    public static void error(String tag, String format, Throwable error, Object... args) {
        Log.e(tag, format(format, args), error);
    }

    private static String format(String format, Object[] args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder text = new StringBuilder(format);
            for (Object arg : args) {
                text.append(' ').append(arg);
            }
            return text.toString();
        }
    }
}
