// Replacement for Android-PullToRefresh (com.handmark.pulltorefresh, not served), written from its callers: a view wrapper that refreshes on a pull down at the top and a pull up at the end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Unlike Android-PullToRefresh, whose default mode refreshes only on a pull down until setMode
 * changes it, this stub has no mode, so both directions are live as soon as a listener is set.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final int touchSlop;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows the pull-down indicator this tall (0 hides it). */
    protected abstract void setHeaderHeight(int height);

    /** The indicator height at which a release refreshes. */
    protected abstract int getRefreshHeight();

    protected abstract void setFooterVisible(boolean visible);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    /** Ends the refresh and hides the indicators. */
    public final void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        setFooterVisible(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && isReadyForPullStart()) {
                    pulling = true;
                    return true;
                }
                // In Android-PullToRefresh the footer must be pulled past a threshold and released
                // to refresh; here crossing the touch slop alone is enough.
                if (dy < -touchSlop && isReadyForPullEnd() && refreshListener != null) {
                    // A pull up at the end of the list asks for the next page at once.
                    refreshing = true;
                    setFooterVisible(true);
                    refreshListener.onPullUpToRefresh(this);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        int height = Math.max(0, (int) ((event.getY() - downY) / FRICTION));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(height);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (height >= getRefreshHeight() && refreshListener != null) {
                    refreshing = true;
                    setHeaderHeight(getRefreshHeight());
                    refreshListener.onPullDownToRefresh(this);
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }
}
