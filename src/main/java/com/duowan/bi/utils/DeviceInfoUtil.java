/*
 * Builds device description strings for reports from android.os.Build, with the screen size taken
 * from ScreenUtil.
 */
package com.duowan.bi.utils;

import android.os.Build;

/**
 * The device, for reports.
 */
public class DeviceInfoUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        // Maker and model joined by an underscore.
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    /**
     * Maker, model, system version and screen size.
     */
    public static String getOptionalInfo() {
        // Comma-separated key=value pairs; the screen part is width x height from ScreenUtil.
        return "brand=" + Build.BRAND + ",model=" + Build.MODEL + ",sdk=" + Build.VERSION.SDK_INT
                + ",release=" + Build.VERSION.RELEASE + ",screen=" + ScreenUtil.getScreenWidth() + "x" + ScreenUtil.getScreenHeight();
    }
}
