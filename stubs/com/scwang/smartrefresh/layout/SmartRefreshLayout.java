// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served), written from its callers: pull down to refresh, load more at the bottom.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, RefreshKernel {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private RefreshState state = RefreshState.None;
    private RefreshHeader header;
    private View headerView;
    private TextView footerView;
    private View content;
    private int headerHeight;
    private int offset;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (enableAutoLoadMore && content != null && !content.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
                headerView = child;
            } else if (content == null) {
                content = child;
            }
        }
        if (headerView == null) {
            // No header in the layout: a spinner stands in for it.
            FrameLayout spinner = new FrameLayout(getContext());
            spinner.addView(new ProgressBar(getContext()), new LayoutParams(dp(32), dp(32), Gravity.CENTER));
            headerView = spinner;
            addView(spinner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
        }
        // The footer here is only a fixed text overlay, shown over the content bottom while
        // Loading and hidden by finishLoadMore. The library instead uses a footer view that slides
        // up with the content.
        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        footerView.setBackgroundColor(0xCCFFFFFF);
        footerView.setText("正在加载...");
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48), Gravity.BOTTOM));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView == null) {
            return;
        }
        // The header sits just above the top edge and slides down with the content.
        int height = headerView.getMeasuredHeight() > 0 ? headerView.getMeasuredHeight() : dp(60);
        headerView.layout(0, -height, right - left, 0);
        if (height != headerHeight) {
            headerHeight = height;
            if (header != null) {
                header.onInitialized(this, headerHeight, maxDrag());
            }
        }
        applyOffset(offset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private int maxDrag() {
        return (int) (headerHeight * MAX_DRAG_RATE);
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPull()) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && content != null && !content.canScrollVertically(1)) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean canPull() {
        return enableRefresh && state == RefreshState.None && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && canPull();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int next = Math.max(0, Math.min(maxDrag(), offset + (int) ((ev.getY() - lastY) * DRAG_RATE)));
                lastY = ev.getY();
                moveTo(next, true);
                setState(next >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else {
                    setState(RefreshState.PullDownCanceled);
                    animateTo(0, RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    // ---- moving ----

    private void applyOffset(int value) {
        if (content != null) {
            content.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.setTranslationY(value);
        }
    }

    private void moveTo(int value, boolean byFinger) {
        offset = value;
        applyOffset(value);
        if (header != null && headerHeight > 0) {
            float percent = value * 1f / headerHeight;
            if (byFinger) {
                header.onPulling(percent, value, headerHeight, maxDrag());
            } else {
                header.onReleasing(percent, value, headerHeight, maxDrag());
            }
        }
    }

    private void animateTo(int target, final RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setState(endState);
                }
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (newState == RefreshState.Refreshing && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startRefresh() {
        setState(RefreshState.RefreshReleased);
        if (header != null) {
            header.onReleased(this, headerHeight, maxDrag());
            header.onStartAnimator(this, headerHeight, maxDrag());
        }
        animateTo(headerHeight, RefreshState.Refreshing);
    }

    private void startLoadMore() {
        if (!enableLoadMore || noMoreData || state != RefreshState.None || loadMoreListener == null) {
            return;
        }
        setState(RefreshState.Loading);
        if (footerView != null) {
            footerView.setVisibility(VISIBLE);
            footerView.bringToFront();
        }
        loadMoreListener.onLoadMore(this);
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    /** Ends a refresh after delayed ms; a new first page may have more pages again. */
    private RefreshLayout finishRefresh(int delayed, final boolean success) {
        noMoreData = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing && state != RefreshState.RefreshReleased) {
                    return;
                }
                int hold = header != null ? header.onFinish(SmartRefreshLayout.this, success) : 0;
                setState(RefreshState.RefreshFinish);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateTo(0, RefreshState.None);
                    }
                }, Math.max(0, hold));
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // The success flag is ignored, so no failure look is ever shown. The library passes it on
        // to its footer.
        if (state == RefreshState.Loading) {
            if (footerView != null) {
                footerView.setVisibility(GONE);
            }
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        // This only hides the footer and blocks later loads until the next finishRefresh resets
        // noMoreData. The library keeps its footer on screen showing that there is no more data.
        finishLoadMore(true);
        noMoreData = true;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None) {
                    startRefresh();
                }
            }
        });
        return true;
    }
}
