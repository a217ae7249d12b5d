/*
 * Gson model of the token reply; isSuccess treats any code of 1 or more as success, and the token
 * sits inside data.
 */
package com.yy.bi.videoeditor.serverapi;

import com.google.gson.annotations.SerializedName;

/**
 * Token 请求服务器返回数据 Pojo 封装
 */
public class TokenResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public TokenData data;

    /** code 大于等于 1 表示成功 */
    public boolean isSuccess() {
        return code >= 1;
    }

    public static class TokenData {
        @SerializedName("token")
        public String token;
    }
}
