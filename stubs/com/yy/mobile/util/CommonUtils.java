// Replacement for the YY mobile common helper (not served), written from its callers.
package com.yy.mobile.util;

import android.os.SystemClock;

import com.yy.mobile.util.pref.CommonPref;

import java.util.UUID;

public final class CommonUtils {
    private static long lastClickTime;

    private CommonUtils() {
    }

    /** True when the previous click was less than interval milliseconds ago. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }

    /** A new id that traces one request through the servers. */
    public static String getCommonTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The server environment the app talks to: the "server_env" setting, "product" by default. */
    public static String getServerEnv() {
        String env = CommonPref.instance().getString("server_env");
        return env == null ? "product" : env;
    }

    public static boolean isEnvProductPre() {
        return "pre".equals(getServerEnv());
    }
}
