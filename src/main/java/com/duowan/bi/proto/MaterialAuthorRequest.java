/*
 * Calls getUserInfoAndDoTimes on the custom material API for one bi_id, parsed into a
 * MaterialAuthorRsp, under a cache key built from the id, e.g. "apiCustomMaterial_12".
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialAuthorRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class MaterialAuthorRequest extends ProtoRequest2<MaterialAuthorRsp> {

    private String biId;
    public MaterialAuthorRequest(String biId){
        this.biId=biId;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "commom/apiCustomMaterial.php";
        reqBuilder.addParam("funcName", "getUserInfoAndDoTimes");
        reqBuilder.addParam("bi_id",biId);
        reqBuilder.cacheKey = "apiCustomMaterial_"+biId;
    }
}
