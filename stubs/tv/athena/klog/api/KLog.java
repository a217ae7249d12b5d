// Replacement for the tv.athena KLog logger (not served), written from its callers: writes to android.util.Log.
package tv.athena.klog.api;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The long forms (info, debug, warn, error) take a format and its arguments; the short forms
 * (i, d, w, e) take a message, and also format it when arguments follow. A Throwable given
 * after the message is logged with its stack trace.
 */
public final class KLog {

    private KLog() {
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void error(String tag, String format, Throwable error, Object... args) {
        Log.e(tag, format(format, args), error);
    }

    public static void i(String tag, String message, Object... args) {
        info(tag, message, args);
    }

    public static void d(String tag, String message, Object... args) {
        debug(tag, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        warn(tag, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        error(tag, message, args);
    }

    public static void e(String tag, String message, Throwable error) {
        error(tag, message, error);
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
