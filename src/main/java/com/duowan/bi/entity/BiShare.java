package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * How a material is shared: the page, its title and text.
 */
public class BiShare implements Serializable {
    public String title;
    public String content;
    public String url;
}
