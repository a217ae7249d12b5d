/*
 * Requests the full list of material categories from the material API. It sends only the function
 * name and uses the fixed key "getMaterialAllSortList", so every instance shares one key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.ProGetMaterialAllSortListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * All material categories.
 */
public class GetMaterialAllSortListProto extends ProtoRequest2<ProGetMaterialAllSortListRsp> {
    public GetMaterialAllSortListProto() {
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMaterial.php";
        builder.addParam("funcName", "getMaterialAllSortList");
        builder.cacheKey = "getMaterialAllSortList";
    }
}
