// Stand-in for the YY video SDK (not served): which mode the SDK is in (0 normal, 1 export).
package com.ycloud.api.common;

public final class SdkModeConfig {
    private static int mode;
    private static boolean insExportMode;

    private SdkModeConfig() {
    }

    public static int getMode() {
        return mode;
    }

    public static void enterExportMode() {
        mode = 1;
    }

    public static void exitExportMode() {
        mode = 0;
    }

    public static void setInsExportMode(boolean insExportMode) {
        SdkModeConfig.insExportMode = insExportMode;
    }
}
