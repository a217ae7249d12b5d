/*
 * Asks the face API for the detail data of one face group. It sends the user id as a decimal
 * string along with the group id, and sets no cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情包详情
 */
public class FaceGroupDetailRequest extends ProtoRequest2<FaceGroupRsp> {
    private long userId;
    private String faceGroupId;

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiFace.php";
        builder.addParam("funcName", "GetFaceObjDetailData");
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("faceGroupId", faceGroupId);
    }
}
