// Replacement for the commonutil environment helper (not served), written from its callers.
package com.dralavo.commonutil.util;

import tv.athena.util.RuntimeInfo;

public final class EnvUtil {
    private EnvUtil() {
    }

    /** Whether the app talks to the test servers: the "env_is_test" preference. */
    public static boolean isTestEnv() {
        return PrefUtil.getBoolean("env_is_test", false);
    }

    public static boolean isDebug() {
        return RuntimeInfo.isDebuggable;
    }
}
