// Replacement for the in-house log library (not served), written from its callers: the older names of AppLogger's calls.
package com.dralavo.log;

public final class Logger {

    private Logger() {
    }

    public static void logFormat(String tag, String format, Object... args) {
        AppLogger.info(tag, format, args);
    }

    public static void logException(String tag, Throwable error) {
        AppLogger.logException(tag, error);
    }

    public static void logExceptionFormat(String tag, Throwable error, String format, Object... args) {
        AppLogger.error(tag, error, format, args);
    }
}
