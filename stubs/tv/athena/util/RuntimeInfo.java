// Replacement for the tv.athena runtime holder (not served), written from its callers: the application context and debug flag.
package tv.athena.util;

import android.content.Context;

/** Set by the application at start: sAppContext to the application, isDebuggable to its debug flag. */
public final class RuntimeInfo {
    public static Context sAppContext;
    public static boolean isDebuggable;

    private RuntimeInfo() {
    }
}
