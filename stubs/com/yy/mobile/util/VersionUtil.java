// Replacement for the YY mobile version helper (not served), written from its callers.
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionUtil {
    private VersionUtil() {
    }

    /** The app's version name, "" when unknown. */
    public static String getLocalName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's version name as numbers. */
    public static Ver getLocalVer(Context context) {
        return Ver.parse(getLocalName(context));
    }

    /** A version "major.minor.build"; missing or unreadable parts are 0. */
    public static final class Ver {
        public int mMajor;
        public int mMinor;
        public int mBuild;

        static Ver parse(String name) {
            Ver ver = new Ver();
            String[] parts = name.split("[^0-9]+");
            int[] numbers = new int[3];
            int count = 0;
            for (String part : parts) {
                if (!part.isEmpty() && count < 3) {
                    try {
                        numbers[count++] = Integer.parseInt(part);
                    } catch (NumberFormatException e) {
                        count++;
                    }
                }
            }
            ver.mMajor = numbers[0];
            ver.mMinor = numbers[1];
            ver.mBuild = numbers[2];
            return ver;
        }
    }
}
