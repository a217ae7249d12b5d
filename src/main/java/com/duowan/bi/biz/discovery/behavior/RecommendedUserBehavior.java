package com.duowan.bi.biz.discovery.behavior;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

/**
 * Behaviour of the discovery page's header (the top user and the recommended users). It tells
 * whether the header is fully open, which is when the page may be pulled to refresh, and opens it
 * again when the recommended users change.
 */
public class RecommendedUserBehavior extends AppBarLayout.Behavior {
    private WeakReference<AppBarLayout> appBarRef;

    public RecommendedUserBehavior() {
    }

    public RecommendedUserBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, int layoutDirection) {
        appBarRef = new WeakReference<>(abl);
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    public boolean isExpanded() {
        return getTopAndBottomOffset() == 0;
    }

    public boolean canRefresh() {
        return isExpanded();
    }

    /**
     * Opens the header, so new recommended users are seen.
     */
    public void updateState(boolean animate) {
        AppBarLayout appBar = appBarRef == null ? null : appBarRef.get();
        if (appBar != null) {
            appBar.setExpanded(true, animate);
        }
    }
}
