package com.duowan.bi.proto;

import com.duowan.bi.entity.DavinviBubbleStateRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * The tip bubble of the image editor's entrance (which, and whether to show it).
 */
public class BubbleStateRequest extends ProtoRequest2<DavinviBubbleStateRsp> {
    public BubbleStateRequest() {
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiBubble.php";
        builder.addParam("funcName", "GetBubbleState");
        builder.addParam("uId", UserModel.getUid());
    }
}
