/*
 * Load-more footer for the refresh layout. It inflates its own layout and reports its sizes to the
 * layout through IFooterView. It swaps between a spinner with loading text and a no-more-data
 * message as onLoading() and onLoadFinished() are called. The trigger and loading sizes are a
 * fixed 57dp, while the maximum and bounce sizes follow the view's current height.
 */
package com.bi.minivideo.widget.refreshlayout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.yy.mobile.ui.utils.DensityUtil;

import net.z0kai.kkrefreshlayout.IFooterView;

public class DefaultFooterView extends RelativeLayout implements IFooterView {

    /**
     * Static, so every footer instance shares one value; each constructor call overwrites it with
     * 57dp converted to pixels for that context's density.
     */
    private static int footerHeight;
    private ProgressBar loadingProgressBar;
    private TextView infoText;


    public DefaultFooterView(Context context) {
        this(context, null);
    }

    public DefaultFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        footerHeight = DensityUtil.dip2px(context, 57);

        LayoutInflater.from(getContext()).inflate(R.layout.footer_view_default, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.loadingProgressBar = (ProgressBar) findViewById(R.id.loadingPb);
        this.infoText = (TextView) findViewById(R.id.infoTv);
    }

    /**
     * 返回加载时View的最大高度
     */
    @Override
    public int getMaxSize() {
        return getHeight();
    }

    @Override
    public int getMinLoadMoreSize() {
        return footerHeight;
    }

    @Override
    public int getLoadingSize() {
        return footerHeight;
    }

    /**
     * 加载过程中所做的事情
     */
    @Override
    public void onLoading() {
        // The progress bar's visibility serves as the state flag, so repeated onLoading() calls
        // while already loading skip the text change and the re-measure.
        if (loadingProgressBar.getVisibility() != View.VISIBLE) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            infoText.setText(R.string.loading);

            measure(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * 加载完成后所做的事情
     */
    @Override
    public void onLoadFinished() {
        // Same visibility guard as onLoading(), so the no-more-data text and re-measure happen
        // once per switch out of the loading state.
        if (loadingProgressBar.getVisibility() != View.GONE) {
            loadingProgressBar.setVisibility(View.GONE);
            infoText.setText(R.string.no_more_data);

            measure(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * 回弹时间系数，高度为0时返回1
     */
    @Override
    public int getBounceSize() {
        // Before layout getHeight() is 0, so this reports 1 rather than 0; a footer laid out at
        // 150px reports 150.
        return getHeight() == 0 ? 1 : getHeight();
    }

    @Override
    public void onPull(float progress) {
    }

    @Override
    public View getView() {
        return this;
    }
}
