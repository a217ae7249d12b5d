/*
 * Fetches the emoji package list for the floating window with num 200 and the current user's uid,
 * parsed into a GetEmojiListRsp. The cache key is fixed and does not include the uid.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmojiListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情包列表请求-用于浮窗
 */

public class FloatWinEmojiListRequest extends ProtoRequest2<GetEmojiListRsp> {

    public FloatWinEmojiListRequest() {

    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiEmoji.php";
        reqBuilder.cacheKey = "float_win_GetEmojiList";
        reqBuilder.addParam("uId", UserModel.getUid());
        reqBuilder.addParam("funcName", "GetEmojiList");
        reqBuilder.addParam("num", 200);
    }
}
