/*
 * Thin forwarders to AppContextHolder, which does the package lookup and supplies the application
 * context.
 */
package com.duowan.bi.utils;

import android.content.Context;

public class AppUtils {

    public static boolean isAppInstalled(String packageName, int flags) {
        return AppContextHolder.isPackageInstalled(packageName, flags);
    }

    public static Context getAppContext() {
        return AppContextHolder.getAppContext();
    }
}
