package com.duowan.bi.view;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil2 {
    public static float dpToPx(Context context, float dp) {
        // The added 0.5 rounds the value when a caller truncates it. For example, 10 dp at density
        // 1.5 returns 15.5.
        return dp * context.getResources().getDisplayMetrics().density + 0.5F;
    }

    /** dp in pixels at the screen's density, rounded. */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
