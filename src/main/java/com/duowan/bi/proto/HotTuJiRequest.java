/*
 * Requests the hot image sets from the doutu API. It sends only the function name, with no paging,
 * under one fixed cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuHotImgSetRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 获取热门图集
 *
 */

public class HotTuJiRequest extends ProtoRequest2<DouTuHotImgSetRsp> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = ("doutu/apiDoutu.php");
        builder.cacheKey = "get_hot_tuji";
        builder.addParam("funcName", "GetHotTuJi");
    }

}
