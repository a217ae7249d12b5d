/*
 * Shows a news list item of type 2 as a row with one long-image thumbnail. The thumbnail is sized
 * to the screen width with a capped height, and tapping it opens a long-image viewer. bind hides
 * the whole row for null items or other types, and lets the parent bind fill the shared parts. It
 * also remembers the first-image URL it last loaded, so rebinding the same URL skips re-measuring
 * and reloading. onClick handles the thumbnail area itself and passes every other click to the
 * parent handler.
 */
package com.duowan.bi.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.LongImageViewerActivity;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageUrlUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 功能描述：长图文以及其他样式混合时，长图文布局Holder定义
 */
public class LongImageViewHolder extends NewsViewHolder {
    /**
     * Item 布局
     */
    private View rootView;

    /**
     * 长图预览区域、图片
     */
    private FrameLayout thumbnailArea;
    private SimpleDraweeView thumbnailView;
    /**
     * First-image URL from the last bind that reached the sizing step. Only isSameUrl reads it,
     * and it is not cleared when a later item has no images.
     */
    private String lastImageUrl;

    LongImageViewHolder(Context context, View rootView) {
        super(context, rootView);
        this.rootView = rootView;

        thumbnailArea = (FrameLayout) rootView.findViewById(R.id.long_img_thumbnail_area);
        thumbnailView = (SimpleDraweeView) rootView.findViewById(R.id.long_img_thumbnail_sdv);
        // The row view carries its holder, so code holding only the view can get it back with
        // getTag.
        rootView.setTag(this);
    }

    @Override
    public void bind(NewsListItem newsItem, int position) {
        if (newsItem != null) {
            if (newsItem.mItemType == 2) {
                rootView.setVisibility(View.VISIBLE);
                super.bind(newsItem, position);

                if (newsItem.mImages != null) {
                    if (newsItem.mImages.size() > 0) {
                        thumbnailArea.setVisibility(View.VISIBLE);
                        // The listener is set before the same-URL check, so it is wired even when
                        // sizing and loading are skipped.
                        thumbnailArea.setOnClickListener(this);
                        String newUrl = newsItem.mImages.get(0);
                        // 同一图片地址时，不重新加载
                        if (isSameUrl(newUrl)) {
                            // Returning here keeps the layout params and image from the earlier
                            // bind.
                            return;
                        }

                        lastImageUrl = newUrl;
                        // 设置预览区域及图片大小
                        String cd = ImageUrlUtils.getImageUrl(newUrl);
                        float ratio = ImageUrlUtils.getImageRatio(cd);
                        int margin = DensityUtil2.dip2px(15.0f);
                        int layoutWidth = ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - margin * 2;
                        // Height is width divided by ratio. With a 1080px screen at density 3, the
                        // margin is 45 and the width is 990. A ratio of 0.5 gives 1980, which the
                        // cap below cuts to 1320. A ratio of 0 gives Infinity, which the int cast
                        // turns into Integer.MAX_VALUE, so the cap also applies.
                        int layoutHeight = (int) (layoutWidth / ratio);
                        // Integer math caps the height at a 3:4 portrait box, 990 * 4 / 3 = 1320.
                        int limitHeight = layoutWidth * 4 / 3;
                        if (layoutHeight > limitHeight) {
                            layoutHeight = limitHeight;
                        }
                        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                        rlp.setMargins(margin, DensityUtil2.dip2px(10.0f), margin, DensityUtil2.dip2px(15.0f));
                        thumbnailArea.setLayoutParams(rlp);

                        ImageSelectorUtil.loadImage(thumbnailView, newUrl);
                    } else {
                        thumbnailArea.setVisibility(View.GONE);
                    }
                } else {
                    thumbnailArea.setVisibility(View.GONE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.long_img_thumbnail_area) {
            if (newsItem != null && newsItem.mImages != null && newsItem.mImages.size() > 0) {
                String imageUrl = newsItem.mImages.get(0);
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The viewer gets a URL derived from the first image. An empty result shows a
                    // load-failure toast instead of opening it.
                    String longImageUrl = ImageUrlUtils.getLongImageUrl(imageUrl);
                    if (!TextUtils.isEmpty(longImageUrl)) {
                        LongImageViewerActivity.start(context, longImageUrl);
                    } else {
                        ToastUtil.showText("图片加载失败");
                    }
                } else {
                    ToastUtil.showText("图片加载失败");
                }
            }
        } else {
            super.onClick(view);
        }
    }

    private boolean isSameUrl(String newUrl) {
        // A null lastImageUrl never matches, so the first bind of a holder always sizes and loads.
        return lastImageUrl != null && lastImageUrl.equals(newUrl);
    }
}
