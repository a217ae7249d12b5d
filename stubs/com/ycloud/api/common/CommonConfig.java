// Stand-in for the YY video SDK (not served): global SDK switches; nothing here depends on them.
package com.ycloud.api.common;

public final class CommonConfig {
    private static boolean enabled = true;

    private CommonConfig() {
    }

    public static void init() {
    }

    public static void prepare() {
    }

    public static void reset() {
        enabled = true;
    }

    public static void setEnabled(boolean enabled) {
        CommonConfig.enabled = enabled;
    }
}
