/*
 * Fetches the newest emotions for the user id given at construction, parsed into a
 * GetNewEmotionRsp; the id is sent as a string and no cache key is set.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetNewEmotionRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 最新表情请求
 */

public class NewEmotionRequest extends ProtoRequest2<GetNewEmotionRsp> {

    private long uId;

    public NewEmotionRequest(long uId) {
        this.uId = uId;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiEmoticon.php";
        reqBuilder.addParam("funcName", "GetNewEmotion");
        reqBuilder.addParam("uId", String.valueOf(uId));
    }
}
