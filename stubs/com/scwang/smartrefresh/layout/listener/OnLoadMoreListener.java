// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served), written from its callers: called when the next page is wanted.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
