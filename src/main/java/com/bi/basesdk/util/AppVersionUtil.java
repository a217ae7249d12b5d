package com.bi.basesdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import tv.athena.util.RuntimeInfo;

/**
 * The app's version name.
 */
public final class AppVersionUtil {

    private AppVersionUtil() {
    }

    /**
     * The version name of the installed app, "" when it cannot be read.
     */
    public static String getAppVersion() {
        Context context = RuntimeInfo.sAppContext;
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
