/*
 * Requests one page of the face object list from the face API. It sends the user id as a decimal
 * string plus the page and size, and sets no cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFaceObjListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情列表
 */
public class FaceObjListRequest extends ProtoRequest2<GetFaceObjListRsp> {

    private long userId;
    private int num;
    private int page;

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        builder.addParam("funcName", "GetFaceObjList");
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("page", page);
        builder.addParam("num", num);
    }

}
