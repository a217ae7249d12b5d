/*
 * Fetches one page of an emoji package's detail list for the current user, parsed into a
 * GetEmojiDetailListRsp, with a page size of 40 unless one is given.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmojiDetailListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情包详情请求
 */

public class EmojiDetailListRequest extends ProtoRequest2<GetEmojiDetailListRsp> {

    private String emojiId;
    private int page;
    /**
     * This initializer is always overwritten, because both constructors end in the three-argument
     * one; the two-argument constructor passes 40.
     */
    private int pageSize = 40;

    public EmojiDetailListRequest(String emojiId, int page) {
        this(emojiId, page, 40);
    }

    public EmojiDetailListRequest(String emojiId, int page, int pageSize) {
        this.emojiId = emojiId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "/doutu/apiEmoji.php";
        reqBuilder.addParam("page", page);
        reqBuilder.addParam("num", pageSize);
        reqBuilder.addParam("emojiId", emojiId);
        reqBuilder.addParam("uId", UserModel.getUid());
        reqBuilder.addParam("funcName", "GetEmojiDetailList");
        // Only page 1 gets a cache key, e.g. emojiId "7" gives "GetEmojiDetailList-7"; every other
        // page gets a null key.
        reqBuilder.cacheKey = page == 1 ? "GetEmojiDetailList-" + emojiId : null;
    }
}
