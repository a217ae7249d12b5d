/*
 * Base for lazily loaded tab fragments that each hold one list and report its scrolling. Its
 * scroll listener forwards state changes and positions to an optional auto-hide listener, and
 * passes each scroll, tagged with tabPosition, to an optional tab holder. Subclasses must set
 * listView before bindListeners attaches the listener. adjustScroll lets a holder line this list
 * up with a given offset.
 */
package com.duowan.bi.square;

import android.widget.AbsListView;

import androidx.viewpager.widget.PagerAdapter;

import com.duowan.bi.common.BiLazyFragment;
import com.duowan.bi.utils.AutoHideUtil;
import com.duowan.biger.BiBaseListView;
import com.duowan.biger.BiOnScrollListener;

public abstract class TabHolderBaseFragment<T extends PagerAdapter> extends BiLazyFragment implements IScrollTabHolder {

    protected BiBaseListView listView;
    protected int tabPosition = 0;
    protected IScrollTabHolder tabHolder;
    protected AutoHideScrollListener autoHideListener;
    /**
     * Both targets are optional, and each is checked for null on every callback.
     */
    protected BiOnScrollListener scrollListener = new BiOnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (autoHideListener != null) {
                autoHideListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
            if (autoHideListener != null) {
                autoHideListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (tabHolder != null) {
                tabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
            }
        }
    };

    @Override
    protected void bindListeners() {
        listView.setBiOnScrollListener(scrollListener);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Places item 1 so its top sits scrollHeight pixels below the list top. With a height of
        // 0, a list already past item 0 is left where it is.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        listView.setSelectionFromTop(1, scrollHeight);
    }

    /**
     * Brings the auto-hidden views back once scrolling stops.
     */
    public static class AutoHideScrollListener implements AbsListView.OnScrollListener {


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                AutoHideUtil.showViews();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * The fragment's own tab-holder callback ignores scroll reports.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {

    }
}
