/*
 * Sends a GET request to the custom-material API that names one material by bi_id for the given
 * user. The reply is read as a Boolean. No cache key is set, so this request is never given one.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 删除个人表情
 *
 */

public class DelUserMaterialRequest extends ProtoRequest2<Boolean> {

    private long userId;
    private String biId;

    public DelUserMaterialRequest(long userId, String biId) {
        this.userId = userId;
        this.biId = biId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = ("commom/apiCustomMaterial.php");
        builder.method = (RequestMethod.GET);
        builder.addParam("funcName", "delUserMaterial");
        builder.addParam("uId", userId);
        builder.addParam("bi_id", biId);
    }
}
