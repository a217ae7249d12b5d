package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

import java.util.ArrayList;

/**
 * Requests the recommended custom materials. The reply is read as an ArrayList of MaterialItem,
 * under one fixed cache key.
 */
public class RecommendedMaterialRequest extends ProtoRequest2<ArrayList<MaterialItem>> {

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = ("commom/apiCustomMaterial.php");
        builder.cacheKey = "apiCustomMaterial";
        builder.addParam("funcName", "getRecommendedMaterial");
    }
}
