package com.duowan.bi.utils;

import android.util.DisplayMetrics;

/**
 * dp to px, under the name some screens call.
 */
public class DpUtil {

    public static int toPx(double dp) {
        return ScreenUtil.dip2px(dp);
    }

    public static int toPx(double dp, DisplayMetrics metrics) {
        return DensityUtil.dip2px(dp, metrics);
    }
}
