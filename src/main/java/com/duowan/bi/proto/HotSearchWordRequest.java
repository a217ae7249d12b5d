/*
 * Fetches hot search words from the same hot_search.php endpoint as the scroll request, differing
 * only in funcName and cache key. It takes no inputs.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.HotSearchRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 热门搜索-词条
 */

public class HotSearchWordRequest extends ProtoRequest2<HotSearchRsp> {

    public HotSearchWordRequest() {

    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "hot_search.php";
        reqBuilder.cacheKey = "hot_search_word";
        reqBuilder.addParam("funcName", "getHotSearchWord");
    }
}
