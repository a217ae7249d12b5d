/*
 * Fetches recommended materials for a bi_id and type, parsed straight into a list of MaterialItem.
 * The static request helper always runs the request with CachePolicy.ONLY_NET.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

import java.util.List;

/**
 * 推荐列表请求
 */
public class MaterialRecommendRequest extends ProtoRequest2<List<MaterialItem>> {
    private String type;
    private String biId;

    /**
     * The constructor takes biId first and type second, so callers must keep that order, since
     * both are Strings and a swap would not fail to compile.
     */
    public MaterialRecommendRequest(String biId, String type) {
        this.biId = biId;
        this.type = type;
    }

    public static void request(String biId, String type, ProtoCallback2 callback) {
        ProtoRequest.create(null, new MaterialRecommendRequest(biId, type)).execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "commom/apiMaterialDraft.php";
        reqBuilder.addParam("funcName", "GetMaterialRecommend");
        reqBuilder.addParam("type", type);
        reqBuilder.addParam("bi_id", biId);
        // The key is type then id, e.g. type "a" and biId "12" give "a_12", with no prefix naming
        // the call.
        reqBuilder.cacheKey = type + "_" + biId;
    }
}
