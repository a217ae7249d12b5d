/*
 * Thin forwards for dp-to-pixel conversion and screen size: the metrics overload goes to
 * DensityUtil, every other method to ScreenUtil, and nothing is computed here.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px and the screen size, under the names some screens call.
 */
public class DisplayUtils {

    public static int dpToPx(double dp) {
        return ScreenUtil.dip2px(dp);
    }

    /**
     * ScreenUtil.dip2px takes the context first, so the arguments are swapped on the way through.
     */
    public static int dpToPx(double dp, Context context) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static int dpToPx(double dp, DisplayMetrics metrics) {
        return DensityUtil.dip2px(dp, metrics);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }
}
