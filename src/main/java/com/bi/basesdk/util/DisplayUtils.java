/*
 * Converts dp to pixels and reads the screen size from the context's display metrics.
 */
package com.bi.basesdk.util;

import android.content.Context;

/**
 * dp conversion and screen size, in pixels.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 1.5dp at density 2.625 gives 3.94 + 0.5, which becomes 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
