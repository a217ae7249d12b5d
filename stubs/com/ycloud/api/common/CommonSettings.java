// Stand-in for the YY video SDK (not served): recorder settings; nothing here depends on them.
package com.ycloud.api.common;

public final class CommonSettings {
    private static boolean enabled;

    private CommonSettings() {
    }

    public static void reload() {
    }

    public static void setEnabled(boolean enabled) {
        CommonSettings.enabled = enabled;
    }
}
