package com.bi.baseui.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * Drives a list page's status area and its paging: as the list's scroll listener it asks for the
 * next page once the last row shows (one request at a time, until finishLoading), and a click on
 * the status area retries.
 */
public class StatusLayoutHelper implements AbsListView.OnScrollListener {

    public interface StatusLayoutCallback {
        default void onLoadMore() {
        }

        /** False when there is nothing more to load. */
        default boolean shouldLoadMore() {
            return true;
        }

        default void onRetry() {
        }

        /** True when a click on the status area should retry. */
        default boolean handleEmptyClick() {
            return true;
        }
    }

    private final StatusLayout statusLayout;
    private StatusLayoutCallback callback;
    private AbsListView.OnScrollListener scrollListener;
    private boolean loading;

    public StatusLayoutHelper(StatusLayout statusLayout) {
        this.statusLayout = statusLayout;
        if (statusLayout != null) {
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null && callback.handleEmptyClick()) {
                        callback.onRetry();
                    }
                }
            });
        }
    }

    public void setCallback(StatusLayoutCallback callback) {
        this.callback = callback;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** The page asked for is in (or failed): the next one may be asked for. */
    public void finishLoading() {
        loading = false;
    }

    /** Hides the status area so the content shows. */
    public void showContent() {
        loading = false;
        if (statusLayout != null) {
            statusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (!loading && callback != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            if (callback.shouldLoadMore()) {
                callback.onLoadMore();
            }
        }
    }
}
