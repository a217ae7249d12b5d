/*
 * Asks the comment endpoint whether a user has emoticon messages. Only the user id is sent, and
 * nothing is cached.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmoticonMsgStatusRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * <p/>
 * 获取是否存在表情消息
 */
public class EmoticonMsgStatusRequest extends ProtoRequest2<GetEmoticonMsgStatusRsp> {
    private long userId;

    public EmoticonMsgStatusRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiComment.php";
        builder.addParam("funcName", "GetEmoticonMsgStatus");
        // The long id is cast to int, so any value outside the int range loses its upper 32 bits
        // before it is sent.
        builder.addParam("uId", (int) userId);
    }
}
