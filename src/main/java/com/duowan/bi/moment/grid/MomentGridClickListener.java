/*
 * Handles taps on a moment's nine-cell image grid by opening either the full-size image viewer or
 * the emoticon detail page. On the first tap it converts the content items into ImageBean entries
 * and keeps that list for later taps. For momentType 4 the list is cut after the ninth item when
 * there are more than nine items, and a tap on the ninth cell of a moment whose iNum exceeds 9
 * opens the detail page instead.
 */
package com.duowan.bi.moment.grid;

import android.view.View;

import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.common.bean.VideoBean;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.bi.wup.ZB.VideoBase;
import com.duowan.gridwidget.NineGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈图片9宫格点击事件监听
 */

public class MomentGridClickListener implements NineGridView.OnGridClickListener<View, ContentItem> {

    private Moment moment;
    private int momentType;
    private List<ContentItem> items;

    private ArrayList<ImageBean> cachedImages;//按照浏览大图的要求转换后的image列表

    /**
     * Built from a bare list, momentType stays 0 and moment null, so every tap opens the image
     * viewer.
     */
    public MomentGridClickListener(List<ContentItem> items) {
        this.items = items;
    }

    public MomentGridClickListener(Moment moment) {
        this.moment = moment;
        if (moment != null) {
            momentType = moment.iType;
            items = moment.vItem;
        }
    }

    @Override
    public void onGridClick(View view, ContentItem item) {
        if (cachedImages == null) {
            cachedImages = buildImageList();
        }
        // Index 8 is the ninth, last grid cell; e.g. type 4 with iNum 15 sends a tap there to the
        // detail page, and if the detail or id cannot be derived the tap does nothing.
        if (momentType == 4 && moment != null && moment.iNum > 9 && indexOf(item) == 8) {
            EmoticonDetailBean emoticonDetail = FeedItem.toEmoticonDetail(moment);
            String emoticonId = FeedItem.extractEmoticonId(moment.sUrl);

            if (emoticonDetail != null && emoticonId != null) {
                emoticonDetail.emoticonId = emoticonId;
                ImageViewerLauncher.launchEmoticonDetail(view.getContext(), emoticonDetail, emoticonId, false);
            }
        } else {
            // The tapped item's position becomes the viewer's start index; an item not found in
            // the list falls back to 0.
            ImageViewerLauncher.launchImageViewer(AppContextHolder.resolveContext(view.getContext()), cachedImages, indexOf(item), 2);
        }
    }

    public ArrayList<ImageBean> buildImageList() {
        if (items == null) {
            return null;
        }
        ArrayList<ImageBean> images = new ArrayList<>();
        ImageBean image;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ContentItem item = items.get(i);
            image = new ImageBean();
            image.setImgSaveType(2);
            image.setPath(item.sPicUrl);
            VideoBase video = item.tVideo;
            // A cover and video URL pair is attached only when the item is content type 2 and
            // carries a video.
            if (video != null && item.iContentType == 2) {
                image.setVideo(new VideoBean(video.sCoverUrl, video.sVideoUrl));
            }
            images.add(image);
            // With type 4 and, say, 12 items, the loop stops after index 8, so the viewer gets 9
            // images matching the visible cells.
            if (i == 8 && momentType == 4 && len > 9) {
                break;
            }
        }

        return images;
    }

    /**
     * 获取指定元素的索引
     *
     * @param moment moment
     * @return index
     */
    public int indexOf(ContentItem moment) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            if (moment == items.get(i)) {
                return i;
            }
        }
        return 0;
    }
}
