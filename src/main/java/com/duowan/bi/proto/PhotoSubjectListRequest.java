/*
 * Asks the material API for the material category list. The fixed key photo_subject_list applies
 * whenever page is 1 or less.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.PhotoSubjectRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class PhotoSubjectListRequest extends ProtoRequest2<PhotoSubjectRsp> {

    private int page;

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "apiMaterial.php";
        builder.cacheKey = page <= 1 ? "photo_subject_list" : null;
        builder.addParam("funcName", "getMaterialCateList");
    }
}
