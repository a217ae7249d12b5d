package com.duowan.bi.biz.discovery.behavior;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Behaviour of a topic page's header. It reports how far the header is collapsed
 * (progress 0..1, expanded false) and, once fully open, how far it is pulled on (progress 0..1,
 * expanded true). A pull to the end reports 1 when the finger lets go: the page refreshes then.
 */
public class BiTopicScrollViewBehavior extends AppBarLayout.Behavior {

    public interface OnScrollProgressListener {
        void onScrollProgress(float progress, boolean expanded);
    }

    /** How far the open header is pulled for a refresh, in dp. */
    private static final int PULL_DISTANCE_DP = 80;

    private OnScrollProgressListener listener;
    private float pullDistance = PULL_DISTANCE_DP * 3;
    private float pulled;

    public BiTopicScrollViewBehavior() {
    }

    public BiTopicScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ties the behaviour to its page, whose screen density sets the pull distance.
     */
    public void attach(Activity activity) {
        pullDistance = PULL_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    public void setOnScrollProgressListener(OnScrollProgressListener listener) {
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
        // A downward pull the open header could not take is the refresh pull.
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && getTopAndBottomOffset() == 0) {
            pulled -= dyUnconsumed;
            report(Math.min(0.99f, pulled / pullDistance), true);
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

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        boolean changed = super.setTopAndBottomOffset(offset);
        if (changed && pulled <= 0) {
            float range = rangeOf(offset);
            report(range > 0 ? Math.min(1f, -offset / range) : 0f, false);
        }
        return changed;
    }

    private float rangeOf(int offset) {
        return lastRange > 0 ? lastRange : Math.abs(offset);
    }

    private int lastRange;

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        lastRange = abl.getTotalScrollRange();
        return handled;
    }

    private void report(float progress, boolean expanded) {
        if (listener != null) {
            listener.onScrollProgress(progress, expanded);
        }
    }
}
