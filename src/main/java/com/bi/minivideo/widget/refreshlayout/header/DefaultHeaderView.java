/*
 * Header for the pull-to-refresh layout that inflates a hint text and a circle view. It reports a
 * fixed 57dp both as the pull distance needed to refresh and as the height kept while refreshing.
 * Two flags coordinate the callbacks: isRefreshing makes onPull() a no-op between onRefresh() and
 * onStopRefresh(), and releaseHintShown starts the hint and rotation once per pull instead of on
 * every progress update. The single RotateAnimation built in initView is reused for each pull.
 */
package com.bi.minivideo.widget.refreshlayout.header;

import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.yy.mobile.ui.utils.DensityUtil;

import net.z0kai.kkrefreshlayout.IHeaderView;

/**
 * Pull-to-refresh header: onPull(float) shows the release hint and spins the circle, onRefresh() switches to
 * the loading text, and onStopRefresh() resets both flags and stops the spin.
 */
public class DefaultHeaderView extends FrameLayout implements IHeaderView {
    /**
     * Static and shared by all instances; every initView call overwrites it with 57dp in pixels
     * for the constructing context.
     */
    private static int headerHeight;
    private RotateAnimation rotateAnimation;
    private boolean releaseHintShown;
    private boolean isRefreshing;

    private TextView hintText;
    private View circleView;

    public DefaultHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }


    public DefaultHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DefaultHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // 计算自定以headerView的初始高度
        headerHeight = DensityUtil.dip2px(context, 57);
        // 将自定义布局引入到此view里
        LayoutInflater.from(context).inflate(R.layout.layout_loading_header, this);
        hintText = (TextView) findViewById(R.id.refresh_hint);
        circleView = findViewById(R.id.refresh_circle);
        // One full turn per second around the circle's own centre, at constant speed, repeating
        // until onStopRefresh() cancels it.
        rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
    }


    @Override
    public int getMinRefreshSize() {
        return headerHeight;
    }

    @Override
    public int getRefreshingSize() {
        return headerHeight;
    }


    @Override
    public void onPull(float progress) {
        // The progress value is ignored; any pull while not refreshing shows the release hint.
        if (isRefreshing) {
            return;
        }
        showReleaseHint();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        showLoading();
    }

    private void showReleaseHint() {
        // onPull fires repeatedly during a drag; without this guard each call would restart the
        // rotation from 0 degrees and reset the text.
        if (releaseHintShown) {
            return;
        }
        releaseHintShown = true;
        if (circleView.getVisibility() != VISIBLE) {
            circleView.setVisibility(VISIBLE);
        }
        circleView.startAnimation(rotateAnimation);
        hintText.setText(getContext().getString(R.string.release_to_load));
    }

    private void showLoading() {
        // Clearing the flag lets the hint show again after onStopRefresh() ends the refresh. The rotation
        // keeps running through loading.
        releaseHintShown = false;
        hintText.setText(getContext().getString(R.string.loading));

    }

    @Override
    public void onStopRefresh() {
        isRefreshing = false;
        releaseHintShown = false;
        // With an infinite repeat count the animation never ends on its own, so this is true while
        // it spins. cancel() stops it and clearAnimation() detaches it from the circle, which
        // stays visible.
        if (rotateAnimation.hasStarted() && !rotateAnimation.hasEnded()) {
            rotateAnimation.cancel();
            circleView.clearAnimation();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
