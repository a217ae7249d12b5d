package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * The share page of an uploaded video and its cover picture.
 */
public class MaterialVideoShareRsp implements Serializable {
    public String url;
    public String image_url;
}
