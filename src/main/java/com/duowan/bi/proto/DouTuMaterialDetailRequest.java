/*
 * Builds a request for material details selected by two tags. It calls GetDouTuMateDetail on the
 * shared apiDoutu endpoint and caches each tag pair under its own key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuMaterialDetailRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * <p/>
 * 斗图素材列表
 */
public class DouTuMaterialDetailRequest extends ProtoRequest2<DouTuMaterialDetailRsp> {
    private String tagA;
    private String tagB;

    public DouTuMaterialDetailRequest(String tagA, String tagB) {
        this.tagA = tagA;
        this.tagB = tagB;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutu.php";
        // Tags "x" and "y" give "doutu_material_detail_x_y". Unlike the paged list, every request
        // here is cached.
        builder.cacheKey = "doutu_material_detail_" + this.tagA + "_" + this.tagB;
        builder.addParam("funcName", "GetDouTuMateDetail");
        builder.addParam("tag_a", this.tagA);
        builder.addParam("tag_b", this.tagB);
    }
}
