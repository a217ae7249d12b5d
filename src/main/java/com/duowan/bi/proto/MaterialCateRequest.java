/*
 * Requests one page of a material category from the category list endpoint.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 素材分类
 */
public class MaterialCateRequest extends ProtoRequest2<MaterialListRsp> {

    private String type;
    private int page;

    public MaterialCateRequest(String type, int page) {
        this.type = type;
        this.page = page;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "apiBiList_cate_new.php";
        // Pages 0 and 1 are stored under one key per type, so type "gif" gives meaterial_list_gif.
        // Later pages get no key.
        builder.cacheKey = page <= 1 ? "meaterial_list_" + type : null;
        builder.addParam("type", type);
        builder.addParam("page", page);
    }
}
