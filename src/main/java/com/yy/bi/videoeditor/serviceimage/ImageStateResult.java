/*
 * The outer class is empty; its nested ImageMakeResult maps make_code and url from JSON.
 */
package com.yy.bi.videoeditor.serviceimage;

import com.google.gson.annotations.SerializedName;

/**
 * 查询制作图片服务器返回数据 Pojo 封装
 */
public class ImageStateResult {

    public static class ImageMakeResult {
        @SerializedName("make_code")
        public int makeCode;
        @SerializedName("url")
        public String url;
    }

}
