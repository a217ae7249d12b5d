/*
 * Converts dp to whole pixels and reads the screen width and height from the display metrics;
 * every overload funnels into dip2px or one of the two size getters, and a null context falls back
 * to the app's context.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp to px, under the names the screens call. Values are rounded to whole
 * pixels.
 */
public class ScreenUtil {

    /**
     * AppContextHolder's context serves any caller that passes none, so these methods also work
     * outside a screen.
     */
    private static DisplayMetrics metrics(Context context) {
        return (context != null ? context : AppContextHolder.getContext()).getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, double dp) {
        // Adding 0.5 before the cast rounds positive values to nearest: 5dp at density 2.75 is
        // 13.75, plus 0.5 is 14.25, giving 14; a negative dp truncates toward zero instead.
        return (int) (dp * metrics(context).density + 0.5);
    }

    public static int dip2px(double dp, Context context) {
        return dip2px(context, dp);
    }

    public static int dip2px(double dp) {
        return dip2px(null, dp);
    }

    public static int dp(double dp) {
        return dip2px(null, dp);
    }

    public static int dp2px(Context context, double dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(double dp) {
        return dip2px(null, dp);
    }

    public static int dpToPx(Context context, double dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(double dp) {
        return dip2px(null, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int getDisplayWidth() {
        return getScreenWidth(null);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }
}
