/*
 * Converts dp values to pixels and reports screen size. The DisplayMetrics overloads compute the
 * result locally, while the overloads without metrics and the screen-size getters delegate to
 * ScreenUtil. dip2px, dipToPx and dp2px are aliases of dpToPx.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.duowan.bi.utils.ScreenUtil;

public class DensityUtil2 {
    /**
     * Returns an unrounded float because the +0.5 is added but never truncated, so 2 dp at density
     * 1.5 gives 3.5.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5F;
    }

    public static int dpToPx(double dp, DisplayMetrics metrics) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; 3 dp at
        // density 1.5 is 4.5 + 0.5 = 5.0, which gives 5.
        return (int) (dp * metrics.density + 0.5);
    }

    public static int dpToPx(double dp) {
        return ScreenUtil.dip2px(dp);
    }

    public static int dip2px(double dp, DisplayMetrics metrics) {
        return dpToPx(dp, metrics);
    }

    public static int dip2px(double dp) {
        return ScreenUtil.dip2px(dp);
    }

    public static int dipToPx(double dp, DisplayMetrics metrics) {
        return dpToPx(dp, metrics);
    }

    public static int dp2px(double dp, DisplayMetrics metrics) {
        return dpToPx(dp, metrics);
    }

    public static int dp2px(double dp) {
        return ScreenUtil.dip2px(dp);
    }

    public static int getScreenWidth() {
        return ScreenUtil.getScreenWidth();
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight() {
        return ScreenUtil.getScreenHeight();
    }
}
