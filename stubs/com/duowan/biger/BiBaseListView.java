// Replacement for the maker's list helpers (com.duowan.biger, not in the tree), written from its callers: a ListView that asks for the next page near its end and shows the load state in a footer.
package com.duowan.biger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class BiBaseListView extends ListView {

    public interface OnLoadMoreListener {
        void loadMore();
    }

    /** Shows the load state, usually the list's footer. */
    public interface IDataLoadDisplayer {
        void setErrorClickListener(View.OnClickListener errorClickListener);

        void showDataError(String msg);

        void showDataLoadComplete();

        void showDataLoading();

        void showDataNoMore();
    }

    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int NO_MORE = 2;
    private static final int ERROR = 3;

    private int state = IDLE;
    private int loadMoreOffset;
    private OnLoadMoreListener loadMoreListener;
    private IDataLoadDisplayer displayer;
    private BiOnScrollListener biOnScrollListener;

    public BiBaseListView(Context context) {
        this(context, null);
    }

    public BiBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (biOnScrollListener != null) {
                    biOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - loadMoreOffset) {
                    requestMore();
                }
                if (biOnScrollListener != null) {
                    biOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public int getCurrScrollY() {
        return computeVerticalScrollOffset();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Asks for the next page once the last loadMoreOffset rows come into view. */
    public void setLoadMoreOffset(int loadMoreOffset) {
        this.loadMoreOffset = Math.max(0, loadMoreOffset);
    }

    public void setBiOnScrollListener(BiOnScrollListener listener) {
        biOnScrollListener = listener;
    }

    /** The displayer's error view retries the page. */
    public void setDataLoadDisplayer(IDataLoadDisplayer dataLoadDisplayer) {
        displayer = dataLoadDisplayer;
        if (displayer != null) {
            displayer.setErrorClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == ERROR) {
                        state = IDLE;
                        requestMore();
                    }
                }
            });
        }
    }

    private void requestMore() {
        if (state != IDLE || loadMoreListener == null) {
            return;
        }
        showDataLoading();
        loadMoreListener.loadMore();
    }

    /** The page arrived; more may follow. */
    public void showDataLoadComplete() {
        state = IDLE;
        if (displayer != null) {
            displayer.showDataLoadComplete();
        }
    }

    public void showDataLoading() {
        state = LOADING;
        if (displayer != null) {
            displayer.showDataLoading();
        }
    }

    /** The last page has arrived. */
    public void showDataNoMore() {
        state = NO_MORE;
        if (displayer != null) {
            displayer.showDataNoMore();
        }
    }

    /** The page failed: msg is shown and a tap on the displayer asks again. */
    public void showDataError(String msg) {
        state = ERROR;
        if (displayer != null) {
            displayer.showDataError(msg);
        }
    }
}
