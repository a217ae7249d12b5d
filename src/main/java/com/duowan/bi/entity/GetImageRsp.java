package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * Result of making a material: code >= 0 is success; url (or images) the result, key a pending job.
 */
public class GetImageRsp implements Serializable {
    public int code;
    public String msg;
    public String url;
    public String key;
    public String[] images;
    public String screenshot;
    public String display;
    public int width;
    public int height;
    public String shareurl;
}
