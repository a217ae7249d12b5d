package com.bi.basesdk.util;

import android.util.DisplayMetrics;

import tv.athena.util.RuntimeInfo;

/**
 * Screen size of the app's display, in pixels, and the margin between grid cells.
 */
public final class ScreenUtils {

    private static final ScreenUtils instance = new ScreenUtils();

    /** The margin between grid cells: 4dp. */
    private static final float GRID_MARGIN_DP = 4f;

    public static ScreenUtils getInstance() {
        return instance;
    }

    private DisplayMetrics metrics() {
        return RuntimeInfo.sAppContext.getResources().getDisplayMetrics();
    }

    public float getScreenWidth() {
        return metrics().widthPixels;
    }

    public float getScreenHeight() {
        return metrics().heightPixels;
    }

    public float getGridMargin() {
        return GRID_MARGIN_DP * metrics().density;
    }
}
