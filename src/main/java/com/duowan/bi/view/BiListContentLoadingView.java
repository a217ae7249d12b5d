/*
 * A LinearLayout holding one default ProgressBar, added in the constructor.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Shown in a list while its content loads.
 */
public class BiListContentLoadingView extends LinearLayout {

    public BiListContentLoadingView(Context context) {
        this(context, null);
    }

    public BiListContentLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added in the constructor, ahead of any children from XML, so the spinner is always the
        // first child.
        addView(new ProgressBar(context));
    }
}
