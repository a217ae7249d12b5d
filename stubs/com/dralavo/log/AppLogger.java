// Replacement for the in-house log library (not served), written from its callers: writes to android.util.Log.
package com.dralavo.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The message is a format when arguments follow it (else it is logged as it is); a Throwable is
 * logged with its stack trace.
 */
public final class AppLogger {

    private AppLogger() {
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

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void error(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public static void error(String tag, Throwable error, String format, Object... args) {
        Log.e(tag, format(format, args), error);
    }

    public static void logException(String tag, Throwable error) {
        error(tag, error);
    }

    static String format(String format, Object[] args) {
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
