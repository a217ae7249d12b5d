package com.duowan.bi.view;

import android.content.Context;

public class DensityUtil2 {
    public static float dpToPx(Context context, float dp) {
        // The added 0.5 rounds the value when a caller truncates it. For example, 10 dp at density
        // 1.5 returns 15.5.
        return dp * context.getResources().getDisplayMetrics().density + 0.5F;
    }
}
