package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * An ad of a place: external_ad_type picks an outside ad SDK, 0 means the app's own ad (bi_img, opened by action and url).
 */
public class AdInfoByPlaceRsp implements Serializable {
    public String id;
    public int external_ad_type;
    // the outside SDK's id of the ad slot
    public String extern_id;
    public String bi_img;
    public int action;
    public String url;
    public String app_name;
    public String app_package;
    public String class_name;
}
