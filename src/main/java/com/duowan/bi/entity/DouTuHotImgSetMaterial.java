package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * A tag of a sticker category: opens url, or the tag's list when url is empty.
 */
public class DouTuHotImgSetMaterial implements Serializable {
    public String tag;
    public String tag_name;
    public String fcover;
    public String url;
}
