/*
 * Alternative base activity on the yy framework BaseActivity. It takes action-bar and status-bar
 * colors from ThemeColors, reports page pause and resume through StatisticsUtil, and shows a
 * lazily attached BiuLoadingView. After destroy it cancels the HTTP requests whose ids subclasses
 * have put in requestIds.
 */
package com.duowan.bi;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.view.BiuLoadingView;
import com.dralavo.commonutil.android.ResourceUtils;
import com.dralavo.commonutil.theme.ThemeColors;
import com.gyf.barlibrary.ImmersionBar;
import com.yy.framework.basic.AppActionbar;
import com.yy.network.http.HttpMaster;

import java.util.Collection;
import java.util.HashSet;


public abstract class BaseActivityWrapper extends com.yy.framework.basic.BaseActivity {

    /**
     * Subclasses add request ids here; onDestroy cancels each one through HttpMaster, skips nulls,
     * and the HashSet drops duplicate ids.
     */
    protected Collection<Long> requestIds = new HashSet<>();

    private BiuLoadingView loadingView;

    @Override
    protected void onActionBarReady(AppActionbar actionbar) {
        super.onActionBarReady(actionbar);

        if (actionbar != null) {
            int color = ResourceUtils.getColor(ThemeColors.statusBarColor);
            actionbar.setBackgroundColor(color);
            actionbar.setLeftIcon(R.drawable.actionbar_arrow_selector);

        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    public void showLoading() {
        showLoadingText(null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Long id : requestIds) {
            if (id != null) {
                HttpMaster.INSTANCE.cancel(id);
            }
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPagePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageResume(this);
    }

    @Override
    protected void onImmersionBarReady(ImmersionBar immersionBar) {
        int statusBarColor = ThemeColors.statusBarColor;
        // Zero means no theme color is set; the fallback -1 is opaque white as an ARGB int.
        if (statusBarColor != 0){
            immersionBar.statusBarColor(statusBarColor);
        }else {
            immersionBar.statusBarColorInt(-1);
        }
        // Below Android M (API 23), the half-transparent color resource replaces the color chosen
        // above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            this.immersionBar.statusBarColor(R.color.color_status_bar_half_transparent);
        }
    }

    public void showLoadingText(String text) {
        // The text is applied only when the view is first created; later calls show the existing
        // view with its original text.
        if (loadingView == null) {
            loadingView = new BiuLoadingView(this);
            loadingView.setLoadingText(text);
            loadingView.attachTo(this);
        }
        loadingView.show();
    }

}
