/*
 * Calls getOwnCustomMaterial for a bi_id, parsed into a single MaterialItem, under the cache key
 * "getOwnCustomMaterial_" plus the id, e.g. "getOwnCustomMaterial_12".
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 我自定义的素材请求
 */
public class OwnCustomMaterialRequest extends ProtoRequest2<MaterialItem> {
    private String biId;

    public OwnCustomMaterialRequest(String biId) {
        this.biId = biId;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "commom/apiCustomMaterial.php";
        reqBuilder.addParam("funcName", "getOwnCustomMaterial");
        reqBuilder.addParam("bi_id", biId);
        reqBuilder.cacheKey = "getOwnCustomMaterial_"+biId;
    }
}
