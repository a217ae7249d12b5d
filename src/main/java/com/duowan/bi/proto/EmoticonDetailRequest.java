/*
 * Loads an emoticon's detail data for a user, parsed into an EmoticonDetailBean. The static
 * request helper wraps construction and execution and lets the caller choose the cache policy.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 表情包主页请求
 */

public class EmoticonDetailRequest extends ProtoRequest2<EmoticonDetailBean> {

    private long uId;
    private String emoticonId;

    public EmoticonDetailRequest(long uId, String emoticonId) {
        this.uId = uId;
        this.emoticonId = emoticonId;
    }


    public static void request(long uId, String emoticonId, CachePolicy cachePolicy, ProtoCallback2 callback) {
        // null is passed as the first create argument here, where some other requests in this
        // package pass CreateEmoticonRequest's class hashCode.
        ProtoRequest.create(null, new EmoticonDetailRequest(uId, emoticonId)).execute(cachePolicy, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiEmoticon.php";
        reqBuilder.addParam("funcName", "GetEmoticonDetailData");
        reqBuilder.addParam("uId", String.valueOf(uId));
        reqBuilder.addParam("emoticonId", emoticonId);
        // The key combines user and emoticon, e.g. uId 5 and id "abc" give
        // "5-GetEmoticonDetailData-abc", so different users get different keys for the same
        // emoticon.
        reqBuilder.cacheKey = uId + "-GetEmoticonDetailData-" + emoticonId;
    }
}
