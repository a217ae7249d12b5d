/*
 * Gson model of the upload reply; isSuccess treats any code of 1 or more as success, and the
 * uploaded file's url sits inside data.
 */
package com.yy.bi.videoeditor.serverapi;

import com.google.gson.annotations.SerializedName;

/**
 * 上传文件服务器返回数据 Pojo 封装
 */
public class UploadResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public UploadData data;

    /** code 大于等于 1 表示成功 */
    public boolean isSuccess() {
        return code >= 1;
    }

    public static class UploadData {
        @SerializedName("url")
        public String url;
    }
}
