// Replacement for the YY mobile dimension helper (not served), written from its callers.
package com.yy.mobile.ui.utils;

import android.content.Context;

public final class DimensUtils {
    private DimensUtils() {
    }

    /** dp to whole pixels, rounded. */
    public static int dip2pixel(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
