package com.duowan.bi.tool;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages of the H5 material preview: the current one full size, the neighbours peeking in at the
 * sides slightly smaller and dimmer.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
