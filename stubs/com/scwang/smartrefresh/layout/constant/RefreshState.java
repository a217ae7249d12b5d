// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served), written from its callers: the states of a refresh layout.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, PullDownCanceled, ReleaseToRefresh, RefreshReleased, Refreshing, RefreshFinish, Loading
}
