/*
 * Serializable package entry with tag, tag_name, fcover and type, built either empty or from an
 * EmoticonBeanRsp.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class KbRecommendEmoticonPkg implements Serializable {
    public String tag;
    public String tag_name;
    public String fcover;
    public String type;

    /**
     * Leaves all four fields null for callers to fill.
     */
    public KbRecommendEmoticonPkg() {
    }

    /**
     * A package of the user's own emoticons (type "emoticonpacket").
     */
    public KbRecommendEmoticonPkg(EmoticonBeanRsp bean) {
        // bean must be non-null; its id, name and image become tag, tag_name and fcover.
        tag = bean.emoticonId;
        tag_name = bean.emoticonName;
        fcover = bean.emoticonImg;
        type = "emoticonpacket";
    }
}
