/*
 * Requests one page of emoticon messages for a user, with a read-state filter. It has no
 * constructor: the caller assigns the public fields before the request is built, and any field
 * left alone is sent as 0.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmoticonMsgListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * <p/>
 * 拉取表情消息列表
 */
public class EmoticonMsgListRequest extends ProtoRequest2<GetEmoticonMsgListRsp> {
    public int isRead;
    public int userId;
    public int num;
    public int page;

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiComment.php";
        builder.addParam("funcName", "GetEmoticonMsgList");
        // The user id is sent as an int here. The cache key below also uses it, so each user's
        // first page is cached on its own.
        builder.addParam("uId", userId);
        builder.addParam("isRead", isRead);
        builder.addParam("page", page);
        builder.addParam("num", num);
        //只缓存第一页
        builder.cacheKey = (page <= 1 ? "GetEmoticonMsgList-" + userId : null);
    }
}
