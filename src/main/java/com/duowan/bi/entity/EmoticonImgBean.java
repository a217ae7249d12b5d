/*
 * Serializable pair of an image id and its url.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class EmoticonImgBean implements Serializable {
    public String imgId;
    public String imgUrl;
}
