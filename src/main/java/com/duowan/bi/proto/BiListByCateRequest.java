/*
 * Builds a request that sends one material id as "bid" to the category list endpoint and caches
 * the result under a key made from that id.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 根据id获取素材详情
 */
public class BiListByCateRequest extends ProtoRequest2<MaterialItem> {
    private String biId;

    public BiListByCateRequest(String id) {
        this.biId = id;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "apiBiList_cate_new.php";
        // Each id gets its own cache entry: for example, id "42" gives the key "detail_42".
        builder.cacheKey = "detail_" + biId;
        builder.addParam("bid", biId);
    }
}
