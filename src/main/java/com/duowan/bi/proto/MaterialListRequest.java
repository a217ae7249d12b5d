/*
 * Fetches one page of materials for a small type, parsed into a MaterialListRsp.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 素材列表请求
 */
public class MaterialListRequest extends ProtoRequest2<MaterialListRsp> {
    private String smallType;
    private int page;

    public MaterialListRequest(String smallType, int page) {
        this.smallType = smallType;
        this.page = page;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "apiBiList_cate_new.php";
        // Pages of 1 or below get a key per type, e.g. type "3" gives "meaterial_list_3"; later
        // pages get null, so only the first page has a named key.
        reqBuilder.cacheKey = page <= 1 ? "meaterial_list_" + smallType : null;
        reqBuilder.addParam("small_type", smallType);
        reqBuilder.addParam("page", page);
    }
}
