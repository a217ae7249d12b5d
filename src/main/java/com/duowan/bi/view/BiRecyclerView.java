package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bi.minivideo.widget.xrecyclerview.XRecyclerView;

/**
 * The square's lists: an XRecyclerView (asks its LoadingListener for the next page at the end)
 * that can be told there are no more pages, and whose own pull-to-refresh can be turned off where
 * the screen's PtrFrameLayout refreshes.
 */
public class BiRecyclerView extends XRecyclerView {
    private boolean pullRefreshEnabled = true;

    public BiRecyclerView(Context context) {
        super(context);
    }

    public BiRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    /** The last page is shown: no more loads. */
    public void showNoMore() {
        setNoMore(true);
    }

    public void hideNoMore() {
        setNoMore(false);
    }

    public void resetLoadMore() {
        setNoMore(false);
    }

    public void resetNoMore() {
        setNoMore(false);
    }
}
