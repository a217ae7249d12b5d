package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * A material of the float window; type 2 is a gif.
 */
public class FwMaterialItem implements Serializable {
    public String name;
    public String url;
    public int width;
    public int height;
    public int type;
}
