/*
 * Converts dp to pixels; every overload except the DisplayMetrics one hands off to ScreenUtil, as
 * does getScreenWidth.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px, under the names some screens call.
 */
public class DensityUtil {

    public static int dip2px(Context context, double dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static int dip2px(double dp, DisplayMetrics metrics) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative dp: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * metrics.density + 0.5);
    }

    public static int dipToPx(Context context, double dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static int dp2px(double dp) {
        return ScreenUtil.dip2px(dp);
    }

    public static int dpToPx(double dp) {
        return ScreenUtil.dip2px(dp);
    }

    public static int dpToPx(Context context, double dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int toPx(double dp) {
        return ScreenUtil.dip2px(dp);
    }
}
