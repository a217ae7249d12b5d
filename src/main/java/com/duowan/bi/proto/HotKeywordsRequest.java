/*
 * Requests the hot search words from hot_search.php, sending only the function name. Every
 * instance uses the one fixed key "getHotKeywords".
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.HotKeywordsRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * The hot search words of the material search.
 */
public class HotKeywordsRequest extends ProtoRequest2<HotKeywordsRsp> {
    public HotKeywordsRequest() {
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "hot_search.php";
        builder.addParam("funcName", "getHotKeywords");
        builder.cacheKey = "getHotKeywords";
    }
}
