package com.duowan.bi.module.sdk.init;

/**
 * Prepares the YY platform SDKs before LoginUDBClient starts YYServiceCore and AuthCore. The SDKs
 * here are stand-ins (stubs/com/yy/platform) with no native part to load, so there is nothing to do.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void init() {
    }
}
