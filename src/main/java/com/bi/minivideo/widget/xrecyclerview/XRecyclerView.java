/*
 * Adds load-more to a RecyclerView by handing the framework a FooterAdapter that shows the
 * caller's adapter's rows and then the footer view as one extra row. Each time scrolling comes to
 * rest, checkLoadMore looks at the last visible position. If the list has reached its end, it
 * tells the footer callback and calls LoadingListener.onLoadMore. The loadingMore and noMore flags
 * block further requests until loadMoreComplete or setNoMore is called. The footer callback runs
 * only when both a footer view and a callback are set.
 */
package com.bi.minivideo.widget.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that asks for more items when it is scrolled to its end (LoadingListener.onLoadMore),
 * showing a footer view meanwhile, until it is told there are no more.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Asked to refresh the list or to load its next items.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private View footerView;
    private CustomFooterViewCallBack footerCallBack;
    /**
     * Set when onLoadMore is called and cleared only by loadMoreComplete or setNoMore, so a list
     * that sits idle at its end asks just once per load.
     */
    private boolean loadingMore;
    /**
     * While true, checkLoadMore asks for nothing; setNoMore(false) lets loading start again.
     */
    private boolean noMore;
    private Adapter<?> innerAdapter;
    private FooterAdapter wrapper;

    public XRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only the change to the idle state is checked, not each scrolled pixel, so a fling to the
        // end asks once it stops.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /**
     * The view shown at the end of the list while more items load.
     */
    public void setFootView(View view, CustomFooterViewCallBack callBack) {
        this.footerView = view;
        this.footerCallBack = callBack;
        if (wrapper != null) {
            // The item count changes from n to n+1 or back, so the wrapper must rebuild its rows
            // for the footer to show or go.
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * The items asked for came (or did not).
     */
    public void loadMoreComplete() {
        loadingMore = false;
        if (footerView != null && footerCallBack != null) {
            footerCallBack.onLoadMoreComplete(footerView);
        }
    }

    public void setNoMore(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        if (footerView != null && footerCallBack != null) {
            footerCallBack.onSetNoMore(footerView, noMore);
        }
    }

    private void checkLoadMore() {
        if (loadingListener == null || loadingMore || noMore || innerAdapter == null) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and passes this check; with any other
        // layout manager the list never loads more.
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // The inner count excludes the footer, so a visible footer also counts as the end. With 20
        // items and a footer, a last visible position of 19 or 20 is >= 19 and loads. With 0 items
        // nothing loads.
        if (last >= innerAdapter.getItemCount() - 1 && innerAdapter.getItemCount() > 0) {
            loadingMore = true;
            if (footerView != null && footerCallBack != null) {
                footerCallBack.onLoadingMore(footerView);
            }
            loadingListener.onLoadMore();
        }
    }

    /**
     * The list's own adapter (the footer is added around it).
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        innerAdapter = adapter;
        // The RecyclerView holds the wrapper, while getAdapter still returns the inner adapter, so
        // callers see their own adapter and item count.
        wrapper = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Nullable
    @Override
    public Adapter getAdapter() {
        return innerAdapter;
    }

    /**
     * The list's items and, after them, the footer view when there is one.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class FooterAdapter extends Adapter<ViewHolder> {
        // Must differ from every view type the inner adapter uses, or its rows would be built as
        // the footer.
        private static final int TYPE_FOOTER = -10001;
        private final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            // The footer sits after all inner rows, so inner positions equal the wrapper's
            // positions and each change is passed on as it is. A move becomes a full refresh
            // instead.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean isFooter(int position) {
            return footerView != null && position == inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // A view can have only one parent, and a footer holder built again reuses the same
                // view, so the view is first taken off its old parent.
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                return new ViewHolder(footerView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Nothing is bound to the footer row; its look is left to the footer callback.
            if (!isFooter(position)) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull java.util.List<Object> payloads) {
            if (!isFooter(position)) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footerView != null ? 1 : 0);
        }
    }
}
