/*
 * Fetches hot search entries for the scrolling display from hot_search.php under a fixed cache
 * key, parsed into a HotSearchRsp. It takes no inputs, so every instance builds the same request.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.HotSearchRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 热门搜索-滚动
 */

public class HotSearchScrollRequest extends ProtoRequest2<HotSearchRsp> {

    public HotSearchScrollRequest() {

    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "hot_search.php";
        reqBuilder.cacheKey = "hot_search_scroll";
        reqBuilder.addParam("funcName", "getHotSearchScroll");
    }
}
