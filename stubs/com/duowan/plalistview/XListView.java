// Replacement for the maker's multi-column list (com.duowan.plalistview, not in the tree), written from its callers: a two-column list that loads the next page at its end.
package com.duowan.plalistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class XListView extends PLA_AbsListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int COLUMNS = 2;

    /** True while a page is being loaded. */
    protected boolean pullLoading;
    private boolean pullLoadEnable;
    private XListViewFooterBase footerView;
    private IXListViewListener listener;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDivider(null);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This stub asks for the next page as soon as the last row scrolls into view, and
                // it never calls onRefresh because it has no pull-down header. The XListView it
                // imitates refreshes when the list is pulled down, and loads more when it is
                // pulled up past the footer or the footer is clicked.
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setFooterView(XListViewFooterBase footer) {
        if (footerView != null) {
            removeFooterView(footerView);
        }
        footerView = footer;
        addFooterView(footer, null, false);
        footer.setVisibility(pullLoadEnable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (footerView == null) {
            return;
        }
        footerView.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            footerView.setState(XListViewFooterBase.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            footerView.setOnClickListener(null);
        }
    }

    /** The page has arrived: the footer offers the next one. */
    public void setFooterNormalState() {
        pullLoading = false;
        if (footerView != null) {
            footerView.setState(XListViewFooterBase.STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || pullLoading || listener == null) {
            return;
        }
        pullLoading = true;
        if (footerView != null) {
            footerView.setState(XListViewFooterBase.STATE_LOADING);
        }
        listener.onLoadMore();
    }

    /** The items are laid out COLUMNS to a row. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    private static final class RowAdapter extends BaseAdapter {
        private final ListAdapter items;

        RowAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return (items.getCount() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int position) {
            return items.getItem(position * COLUMNS);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(parent.getContext());
            for (int column = 0; column < COLUMNS; column++) {
                int index = position * COLUMNS + column;
                View old = column < row.getChildCount() ? row.getChildAt(column) : null;
                View cell = index < items.getCount() ? items.getView(index, old, row) : null;
                if (cell == null) {
                    if (old != null) {
                        old.setVisibility(INVISIBLE);
                    }
                    continue;
                }
                cell.setVisibility(VISIBLE);
                if (cell != old) {
                    if (old != null) {
                        row.removeViewAt(column);
                    }
                    ViewGroup.LayoutParams lp = cell.getLayoutParams();
                    row.addView(cell, column, new LinearLayout.LayoutParams(0, lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            return row;
        }
    }
}
