package com.bi.minivideo.widget.xrecyclerview;

import android.view.View;

/**
 * Drives a list's own "loading more" footer view.
 */
public interface CustomFooterViewCallBack {

    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}
