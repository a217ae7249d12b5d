/*
 * Requests today's recommendations from the recommend API under the fixed cache key
 * GetRecommendedDaily. It sends no user or paging parameters and reads the result into a tab-strip
 * response.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.ToolMaterialTabStripRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 今日推荐
 */
public class RecommendedDailyRequest extends ProtoRequest2<ToolMaterialTabStripRsp> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiRecommdend.php";
        builder.cacheKey = "GetRecommendedDaily";
        builder.addParam("funcName", "GetRecommendedDaily");
    }
}
