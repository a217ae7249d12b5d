package com.duowan.bi.biz.user.behavior;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Behaviour of a profile page's header: once it is fully open, pulling on reports the pull's
 * progress (0..1); when the finger lets go the last report has animationEnd set, and a pull to
 * the end (1) makes the page refresh.
 */
public class BiProfileScrollViewBehavior extends AppBarLayout.Behavior {

    public interface onProgressChangeListener {
        void onProgressChange(float progress, boolean animationEnd);
    }

    /** How far the open header is pulled for a refresh, in dp. */
    private static final int PULL_DISTANCE_DP = 80;

    private onProgressChangeListener listener;
    private float pullDistance = PULL_DISTANCE_DP * 3;
    private float pulled;

    public BiProfileScrollViewBehavior() {
    }

    public BiProfileScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ties the behaviour to its page, whose screen density sets the pull distance.
     */
    public void setActivity(Activity activity) {
        pullDistance = PULL_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
                                       @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        pulled = 0;
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && getTopAndBottomOffset() == 0) {
            pulled -= dyUnconsumed;
            report(Math.min(1f, pulled / pullDistance), false);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (pulled > 0) {
            report(pulled >= pullDistance ? 1f : 0f, true);
            pulled = 0;
        }
    }

    private void report(float progress, boolean animationEnd) {
        if (listener != null) {
            listener.onProgressChange(progress, animationEnd);
        }
    }
}
