// Replacement for the maker's list helpers (com.duowan.biger, not in the tree), written from its callers: scroll callbacks of a BiBaseListView.
package com.duowan.biger;

import android.widget.AbsListView;

public interface BiOnScrollListener {
    void onScrollStateChanged(AbsListView view, int scrollState);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
