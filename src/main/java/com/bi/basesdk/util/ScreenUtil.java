/*
 * Gives the screen's pixel size from a given context's display metrics. dpToPx converts dp to
 * pixels using the application context's density and is reached through the shared instance.
 */
package com.bi.basesdk.util;

import android.content.Context;

import tv.athena.util.RuntimeInfo;

/**
 * Screen size and dp conversion.
 */
public final class ScreenUtil {

    private static final ScreenUtil instance = new ScreenUtil();

    public static ScreenUtil getInstance() {
        return instance;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int dpToPx(float dp) {
        // The + 0.5f rounds positive values to the nearest pixel before the cast truncates.
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * RuntimeInfo.sAppContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
