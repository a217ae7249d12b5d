/*
 * Requests the recommendation list by calling GetRecdList on the recommend endpoint, and caches it
 * under one fixed key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.ToolMaterialTabStripRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 获取推荐列表
 */
public class RecommendListRequest extends ProtoRequest2<ToolMaterialTabStripRsp> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiRecommdend.php";
        builder.cacheKey = "api_recommend";
        builder.addParam("funcName", "GetRecdList");
    }
}
