// Replacement for the YY mobile dimension converter (not served), written from its callers.
package com.yy.mobile.util;

import android.content.Context;
import android.util.TypedValue;

/** dp and sp to whole pixels, rounded. */
public final class DimenConverter {
    private DimenConverter() {
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
