// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served), written from its callers: the layout as its header sees it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
