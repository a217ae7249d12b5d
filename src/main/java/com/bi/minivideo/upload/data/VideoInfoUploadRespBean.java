package com.bi.minivideo.upload.data;

import androidx.annotation.Keep;

/**
 * The server's answer to a publish: code 0 with the published video's id (resid).
 */
@Keep
public class VideoInfoUploadRespBean {
    public int code;
    public String message;
    public DataBean.ResultBean data;

    @Keep
    public static class DataBean {
        @Keep
        public static class ResultBean {
            public long resid;
            public long uploadedStatus;

            @Override
            public String toString() {
                return "ResultBean{resid=" + resid + ", uploadedStatus=" + uploadedStatus + "}";
            }
        }
    }
}
