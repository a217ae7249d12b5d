/*
 * Builds a request with no parameters for hot search words. It picks the server function through
 * "funcName" on the shared apiDoutu endpoint and caches under one fixed key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuHotSearchWordRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 获取热搜词
 */
public class DouTuHotSearchWordRequest extends ProtoRequest2<DouTuHotSearchWordRsp> {


    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutu.php";
        builder.cacheKey = "doutu_hot_search_word";
        builder.requestFlag = false;
        builder.addParam("funcName", "GetDouTuHotSearchKeyord");
    }
}
