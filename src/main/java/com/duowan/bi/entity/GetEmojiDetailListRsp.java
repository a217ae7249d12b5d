/*
 * Holds a page of EmojiDetail entries with totalPageCount, and its static convert turns those
 * entries into DouTuHotImg objects by copying id, url and title.
 */
package com.duowan.bi.entity;

import com.duowan.bi.utils.UrlStringUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetEmojiDetailListRsp implements Serializable {
    public ArrayList<EmojiDetail> list;
    public int totalPageCount;

    public static class EmojiDetail implements Serializable {
        public String imgId;
        public String imgUrl;
        public String title;
    }

    public static List<DouTuHotImg> convert(List<EmojiDetail> details) {
        ArrayList<DouTuHotImg> imgs = new ArrayList<>();
        // A null input yields an empty list, never null.
        if (details != null) {
            for (EmojiDetail detail : details) {
                DouTuHotImg img = new DouTuHotImg();
                img.listid = detail.imgId;
                img.fpic = detail.imgUrl;
                img.title = detail.title;
                // pic_type is 2 when UrlStringUtils.isGif accepts the url, otherwise 1.
                img.pic_type = UrlStringUtils.isGif(detail.imgUrl) ? 2 : 1;
                imgs.add(img);
            }
        }
        return imgs;
    }
}
