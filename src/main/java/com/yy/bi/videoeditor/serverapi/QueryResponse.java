/*
 * Gson model of the reply to polling whether a server make job is done: a status code and message,
 * plus data holding the next-check value and the list of result params.
 */
package com.yy.bi.videoeditor.serverapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 查询制作图片服务器返回数据 Pojo 封装
 */

public class QueryResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public MakeResult data;

    /**
     * Returns false when data, makeResult or params is null at any level, or when the list is
     * empty.
     */
    public boolean hasParams() {
        return data != null
                && data.makeResult != null
                && data.makeResult.params != null
                && data.makeResult.params.size() > 0;

    }

    /** code 大于等于 1 表示成功 */
    public boolean isSuccess() {
        return code >= 1;
    }

    public int getNextCheck() {
        // Returns 0 when data is missing.
        return data != null ? data.nextCheck : 0;
    }

    public static class MakeResult {
        @SerializedName("next_check")
        public int nextCheck;
        @SerializedName("make_result")
        public MakeParams makeResult;
    }


    public static class MakeParams {
        @SerializedName("params")
        public List<MakeParam> params;
    }

    public static class MakeParam {
        @SerializedName("make_code")
        public int makeCode;
        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public String value;

        /** 制作结果是否成功 */
        public boolean isMakeSuccess() {
            // Each param carries its own code, with the same at-least-1 success rule as the outer
            // code.
            return makeCode >= 1;
        }
    }


}
