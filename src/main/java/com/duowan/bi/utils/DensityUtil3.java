package com.duowan.bi.utils;

import android.content.Context;

/**
 * dp to px, under the names some screens call.
 */
public class DensityUtil3 {

    public static int dip2px(Context context, double dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static int dipToPx(Context context, double dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static int dpToPx(Context context, double dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }
}
