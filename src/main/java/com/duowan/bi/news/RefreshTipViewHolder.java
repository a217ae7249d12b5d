/*
 * Wires the "new items available" tip row of a news list. Items of type 100 get the caller's click
 * listener, and null items or any other type hide the row.
 */
package com.duowan.bi.news;

import android.content.Context;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.entity.NewsListItem;

/**
 * 功能描述：新闻列表更新新资讯提示
 */
public class RefreshTipViewHolder {
    /**
     * Item 布局
     */
    private View rootView;

    private View refreshTipView;

    public RefreshTipViewHolder(Context context, View rootView) {
        this.rootView = rootView;
        refreshTipView = rootView.findViewById(R.id.news_list_refresh_tip_fl);
        rootView.setTag(this);
    }

    /**
     * The listener comes in on each bind and is not stored, so every bind of a type-100 item
     * replaces it on the tip view.
     */
    public void bind(NewsListItem newsItem, int position, View.OnClickListener clickListener) {
        if (newsItem != null) {
            if (newsItem.mItemType == 100) {
                refreshTipView.setOnClickListener(clickListener);
            } else {
                rootView.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }
}
