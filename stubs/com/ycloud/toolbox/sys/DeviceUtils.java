// Stand-in for the YY video SDK's device helper (not served): a one-line description of the device.
package com.ycloud.toolbox.sys;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
