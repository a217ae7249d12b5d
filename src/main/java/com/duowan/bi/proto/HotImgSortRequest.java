/*
 * Requests the hot-image categories from the doutu API with no parameters beyond the function
 * name. Every instance uses the same fixed key "GetHotImgSort".
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuHotImgSortRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * The sorts (categories) of hot images.
 */
public class HotImgSortRequest extends ProtoRequest2<DouTuHotImgSortRsp> {
    public HotImgSortRequest() {
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutu.php";
        builder.addParam("funcName", "GetHotImgSort");
        builder.cacheKey = "GetHotImgSort";
    }
}
