package com.duowan.bi.materiallibrary.bean;

import java.io.Serializable;

/**
 * A picture of the material library: the original with its size, and a resized copy for lists.
 */
public class TuKuDetail implements Serializable {
    public int sId;
    public String type;
    public String img_original;
    public int img_original_width;
    public int img_original_height;
    public String img_resize;
}
