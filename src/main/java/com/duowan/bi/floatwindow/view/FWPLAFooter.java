/*
 * A horizontally centred list footer, at least 44dp tall, that pairs a small spinner with a grey
 * hint line; setState switches both children together between a loading look, an end-of-list look
 * and a default prompt, and the constructor applies the default look once both children exist.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bi.utils.ScreenUtil;
import com.duowan.plalistview.XListViewFooterBase;

/**
 * The footer of the float window's material list (FWMaterialPLAListView): "load more" (state 0,
 * clicking it loads the next page), a spinner while loading (state 2), and "no more" at the end
 * (state 3).
 */
public class FWPLAFooter extends XListViewFooterBase {
    /**
     * Declared here, not in the base class; setState treats it as the end of the list, with the
     * spinner gone.
     */
    public static final int STATE_END = 3;

    private final ProgressBar progressBar;
    private final TextView hintView;

    public FWPLAFooter(Context context) {
        this(context, null);
    }

    public FWPLAFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(ScreenUtil.dip2px(context, 44));

        // The small platform spinner style is passed as the default style attribute, so no layout
        // resource is needed.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintView.setTextColor(Color.parseColor("#999999"));
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = ScreenUtil.dip2px(context, 6);
        addView(hintView, hintParams);

        // Must run after both children are built, because setState writes to them.
        setState(STATE_NORMAL);
    }

    @Override
    public void setState(int state) {
        // Only the loading state shows the spinner; it stays GONE in every other state, so it
        // takes no width.
        if (state == STATE_LOADING) {
            progressBar.setVisibility(VISIBLE);
            hintView.setText("正在加载...");
        } else if (state == STATE_END) {
            progressBar.setVisibility(GONE);
            hintView.setText("没有更多了");
        } else {
            progressBar.setVisibility(GONE);
            hintView.setText("点击加载更多");
        }
    }
}
