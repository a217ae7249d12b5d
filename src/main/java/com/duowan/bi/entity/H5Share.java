package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * How a made page is shared: its title, text and picture (img, a url).
 */
public class H5Share implements Serializable {
    public String title;
    public String content;
    public String img;
}
