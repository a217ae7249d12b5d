/*
 * Holds static helpers for emoticon data. One pair builds and recognises store-emoticon tags by a
 * fixed suffix. Another loads a preview image into a drawee view, falling back to a placeholder
 * resource. The last converts `EmoticonImgBean` entries into `DouTuHotImg` records so both kinds
 * can share the same image lists.
 */
package com.duowan.bi.doutu;

import android.text.TextUtils;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.UrlStringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 斗图的一些通用方法
 */
public class DouTuUtils {

    /**
     * 构建商店表情标签
     * @param currentEmojSetId pkgId
     * @return tag
     */
    public static String buildStoreEmoticonTag(long currentEmojSetId) {
        // For example, id 42 gives "42_mystoreloveemoticon"; `isStoreEmoticon` checks for the
        // suffix with `contains`, not `endsWith`.
        return currentEmojSetId + "_mystoreloveemoticon";
    }


    public static boolean isStoreEmoticon(String tag) {
        return !TextUtils.isEmpty(tag) && tag.contains("_mystoreloveemoticon");
    }

    /**
     * 加载第一张图片
     *
     * @param img  图片显示容器
     * @param list 表情列表
     * @return 加载图片中是否有图片
     */
    public static boolean loadFirstPic(SimpleDraweeView img, List<EmoticonImgBean> list) {
        // A null or empty list shows the "no pics" placeholder and returns false; otherwise only
        // the first bean's URL is displayed.
        if (null != list && list.size() > 0) {
            ImageSelectorUtil.displayImage(img, list.get(0).imgUrl);
            return true;
        } else {
            ImageSelectorUtil.displayImageRes(img, R.drawable.emo_pkg_has_no_pics);
            return false;
        }
    }

    /**
     * 将表情数据转换成 斗图格式数据
     */
    public static List<DouTuHotImg> convertToDouTuImgs(List<EmoticonImgBean> emoticonImgBeans) {
        List<DouTuHotImg> douTuHotImgs = new ArrayList<>();
        DouTuHotImg douTuHotImg;
        // Null or empty input returns an empty list, never null; output order matches input order.
        if (null != emoticonImgBeans && emoticonImgBeans.size() > 0) {
            for (int i = 0; i < emoticonImgBeans.size(); i++) {
                EmoticonImgBean emoticonImgBean = emoticonImgBeans.get(i);
                douTuHotImg = new DouTuHotImg();
                douTuHotImg.listid = emoticonImgBean.imgId;
                douTuHotImg.title = "表情编辑";

                douTuHotImg.fpic = emoticonImgBean.imgUrl;
                // `fpic` always gets the full URL. A GIF URL also goes to `fgif_thumb` with
                // `pic_type` 2; any other URL goes to `fthumb` with `pic_type` 1.
                if (UrlStringUtils.isGif(emoticonImgBean.imgUrl)) {
                    douTuHotImg.pic_type = 2;
                    douTuHotImg.fgif_thumb = emoticonImgBean.imgUrl;
                } else {
                    douTuHotImg.pic_type = 1;
                    douTuHotImg.fthumb = emoticonImgBean.imgUrl;
                }
                douTuHotImgs.add(douTuHotImg);
            }
        }

        return douTuHotImgs;
    }
}
