/*
 * Requests the categories of face objects for a user id and a type. The result is cached per user
 * id.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFaceCategoryRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * <p/>
 * 获取表情物件类别
 */
public class FaceCategoryRequest extends ProtoRequest2<GetFaceCategoryRsp> {
    private long userId;
    private int type;

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        builder.addParam("funcName", "GetFaceCategory");

        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("type", type);

        // There is no separator between the parts: userId 7 gives "GetFaceCategory7". The type is
        // not part of the key.
        builder.cacheKey = "GetFaceCategory" + userId;
    }
}
