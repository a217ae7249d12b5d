/*
 * Serializable emoticon entry with id, url, thumb and type, whose static convert maps a list of
 * entries into DouTuHotImg objects; a null list gives an empty result.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KbRecommendEmoticon implements Serializable {
    public String id;
    public String url;
    public String thumb;
    public int type;

    public static List<DouTuHotImg> convert(List<KbRecommendEmoticon> emoticons) {
        ArrayList<DouTuHotImg> imgs = new ArrayList<>();
        if (emoticons != null) {
            for (KbRecommendEmoticon e : emoticons) {
                DouTuHotImg img = new DouTuHotImg();
                img.listid = e.id;
                img.fpic = e.url;
                img.fthumb = e.thumb;
                // The same thumb fills both fthumb and fgif_thumb, and type is copied unchanged
                // into pic_type.
                img.fgif_thumb = e.thumb;
                img.pic_type = e.type;
                imgs.add(img);
            }
        }
        return imgs;
    }
}
