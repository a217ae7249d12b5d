/*
 * Requests one page of keyboard-recommended emoticon packages. The static load runs it with
 * whatever CachePolicy the caller passes, and buildRequest keys only the first page.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetKbRecommendEmoticonListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * A page of the emoticon packages recommended in the keyboard (float window).
 */
public class KbRecommendEmoticonProto extends ProtoRequest2<GetKbRecommendEmoticonListRsp> {
    private final int page;

    public KbRecommendEmoticonProto(int page) {
        this.page = page;
    }

    public static void load(int page, CachePolicy policy, ProtoCallback2 callback) {
        ProtoRequest.create(KbRecommendEmoticonProto.class.hashCode(), new KbRecommendEmoticonProto(page)).execute(policy, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiEmoticon.php";
        builder.addParam("funcName", "GetKbRecommendEmoticon");
        builder.addParam("page", page);
        // Pages 1 and below, including 0 or negative values, share the key
        // "GetKbRecommendEmoticon". Page 2 and up get a null key.
        builder.cacheKey = page <= 1 ? "GetKbRecommendEmoticon" : null;
    }
}
