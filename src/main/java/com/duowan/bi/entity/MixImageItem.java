package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * A sticker on a mixed image: type 0 from url, else a drawable resource.
 */
public class MixImageItem implements Serializable {
    public static final int DEFAULT_STICKER_WIDTH = 200;
    public static final int DEFAULT_STICKER_HEIGHT = 200;

    public int type;
    public String url;
    public int resId;
}
