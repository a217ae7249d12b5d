/*
 * Shows news items of type 0 as a row and leaves the image layout to NewsMultipleImageLayout. Null
 * items and other types hide the whole row.
 */
package com.duowan.bi.news;

import android.content.Context;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.news.view.NewsMultipleImageLayout;

/**
 * 功能描述：多张图片Holder定义
 */
public class MultiImageViewHolder extends NewsViewHolder {
    /**
     * Item 布局
     */
    private View rootView;

    /**
     * 单独/多张图片
     */
    private NewsMultipleImageLayout multiImageLayout;

    MultiImageViewHolder(Context context, View rootView) {
        super(context, rootView);
        this.rootView = rootView;

        multiImageLayout = (NewsMultipleImageLayout) rootView.findViewById(R.id.news_multiple_image_layout);
        // The row view carries its holder, so code holding only the view can get it back with
        // getTag.
        rootView.setTag(this);
    }

    @Override
    public void bind(NewsListItem newsItem, int position) {
        if (newsItem != null) {
            if (newsItem.mItemType == 0) {
                rootView.setVisibility(View.VISIBLE);
                super.bind(newsItem, position);

                if (newsItem.mImages != null) {
                    multiImageLayout.setVisibility(View.VISIBLE);
                    // Single mode is chosen exactly when the list has one image. An empty list
                    // shows the layout but changes nothing in it, because setImages returns early
                    // on empty input.
                    multiImageLayout.setImages(newsItem.mImages, newsItem.mImages.size() == 1);
                } else {
                    multiImageLayout.setVisibility(View.GONE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }
}
