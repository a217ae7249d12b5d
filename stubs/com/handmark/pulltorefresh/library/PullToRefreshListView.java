// Replacement for Android-PullToRefresh (com.handmark.pulltorefresh, not served), written from its callers: a ListView with a pull-down header and a loading footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Android-PullToRefresh draws its indicators as loading layouts outside the list, with labels and
 * an arrow, and scrolls the whole view on a pull. This stub makes them rows inside the ListView: a
 * bare spinner header that grows as it is pulled, and a spinner footer whose text is fixed rather
 * than taken from string resources.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private FrameLayout header;
    private View footer;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        // The pull indicator is the list's first header row, 0 tall until pulled.
        header = new FrameLayout(context);
        header.addView(new ProgressBar(context), new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.CENTER));
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(header, null, false);
        LinearLayout loading = new LinearLayout(context);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        loading.addView(text);
        loading.setVisibility(GONE);
        FrameLayout footerRow = new FrameLayout(context);
        footerRow.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        footer = loading;
        listView.addFooterView(footerRow, null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount()) {
            return false;
        }
        int last = list.getChildCount() - 1;
        return list.getLastVisiblePosition() >= adapter.getCount() - 1
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    @Override
    protected int getRefreshHeight() {
        return dp(60);
    }

    @Override
    protected void setFooterVisible(boolean visible) {
        footer.setVisibility(visible ? VISIBLE : GONE);
    }
}
