/*
 * Supplies and fills the cells of a moment's nine-cell image grid, acting as both adapter and
 * displayer. createItemView inflates each cell, and onDisplay configures it by content type: type
 * 2 shows a video cover with a play overlay sized by item count, type 1 loads the picture through
 * Fresco, and other items are displayed only when momentType is 6. For momentType 4 with picSum
 * above 9, the ninth cell also receives picSum and its grid position.
 */
package com.duowan.bi.moment.grid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.view.MomentNinePicCoverDraweeView;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.VideoBase;
import com.duowan.gridwidget.NineGridAdapter;
import com.duowan.gridwidget.NineGridView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * 朋友圈图片展示适配器
 */

public class MomentImageAdapter extends NineGridAdapter<View, ContentItem> implements NineGridView.IDisplayer<View, ContentItem> {

    private LayoutInflater inflater;
    private Drawable coverDrawableLarge;
    private Drawable coverDrawableSmall;

    private int momentType;
    private int picSum;
    private List<ContentItem> items;

    /**
     * Animated URLs load at original size and auto-play; others are requested through a 300x300
     * sized URL. Passing the old controller lets Fresco replace the view's previous request, and
     * any exception is printed rather than thrown.
     */
    public static void loadImage(SimpleDraweeView imageView, String pic) {
        try {
            boolean animated = UrlStringUtils.isAnimatedUrl(pic);
            ImageRequestBuilder builder;
            if (animated) {
                builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pic));
            } else {
                String specPic = UrlStringUtils.getSizedImageUrl(pic, UrlStringUtils.EImgUrlSize.SIZE_300_300);
                builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(specPic));
            }

            ImageRequest imageRequest = builder.setAutoRotateEnabled(true)
                    .build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(animated)
                    .build();
            imageView.setController(draweeController);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MomentImageAdapter(Context context, List<ContentItem> items) {
        // Defaults to momentType 4 and picSum 0, so the ninth-cell count path is never taken.
        this(context, items, 4, 0);
    }

    public MomentImageAdapter(Context context, List<ContentItem> items, int momentType, int picSum) {
        super(context, items);
        inflater = LayoutInflater.from(context);
        coverDrawableLarge = context.getResources().getDrawable(R.drawable.ic_media_player_100);
        coverDrawableSmall = context.getResources().getDrawable(R.drawable.ic_media_player_70);
        this.items = items;
        this.momentType = momentType;
        this.picSum = picSum;//用于动态显示9宫格选另一个位置显示的图片数量
    }

    @Override
    protected View createItemView(Context context, int index) {
        return this.inflater.inflate(R.layout.nine_pic_item, null);
    }

    @Override
    public void onDisplay(Context context, View nineGridItem, ContentItem moment) {
        MomentNinePicCoverDraweeView imageView = (MomentNinePicCoverDraweeView) nineGridItem;
        imageView.setMomentType(momentType);
        if (moment.iContentType == 2) {
            // A single item, or an empty list, gets the large play icon; two or more items use the
            // small one.
            if (items != null && items.size() <= 1) {
                imageView.setCoverDrawable(coverDrawableLarge);
            } else {
                imageView.setCoverDrawable(coverDrawableSmall);
            }
            imageView.setShowCoverImage(true);
            VideoBase video = moment.tVideo;
            if (video != null) {
                imageView.setImageURI(UrlStringUtils.getSizedImageUrl(video.sCoverUrl, UrlStringUtils.EImgUrlSize.SIZE_300_300));
            }
        } else if (moment.iContentType == 1) {
            // e.g. type 4 with picSum 20: the item at index 8 gets its picture plus the count 20
            // and position 8; indexOf returns 0 for unknown items, so they never match.
            if (momentType == 4 && items != null && picSum > 9 && indexOf(moment) == 8) {
                loadImage(imageView, moment.sPicUrl);
                imageView.setPicSum(picSum);
                imageView.setPosInGrid(8);
            } else {
                imageView.setShowCoverImage(false);
                loadImage(imageView, moment.sPicUrl);
            }
        } else if (momentType == 6) {
            imageView.setShowCoverImage(false);
            ImageSelectorUtil.displayImage(imageView, moment.sPicUrl);
        }
    }

    /**
     * 获取指定元素的索引
     *
     * @param moment moment
     * @return index
     */
    public int indexOf(ContentItem moment) {
        // Matches by reference rather than equals, and returns 0 when the item is absent or items
        // is null.
        if (items != null) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                if (moment == items.get(i)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
