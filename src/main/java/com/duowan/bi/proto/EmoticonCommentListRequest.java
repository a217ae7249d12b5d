/*
 * Fetches one page of comments on an emoticon for a user, parsed into a GetEmoticonCommentRsp; all
 * request values come from the constructor fields.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmoticonCommentRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 表情包评论列表请求
 */

public class EmoticonCommentListRequest extends ProtoRequest2<GetEmoticonCommentRsp> {


    private long uId;
    private String emoticonId;
    private int page;
    private int num;
    private String commentId;

    /**
     * With this constructor uId, page and num stay 0 and emoticonId and commentId stay null, and
     * buildRequest sends those defaults unchanged.
     */
    public EmoticonCommentListRequest() {
    }

    public EmoticonCommentListRequest(long uId, String emoticonId, int page, int num, String commentId) {
        this.uId = uId;
        this.emoticonId = emoticonId;
        this.page = page;
        this.num = num;
        this.commentId = commentId;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiComment.php";
        reqBuilder.addParam("funcName", "GetEmoticonCommentList");
        reqBuilder.addParam("uId", String.valueOf(uId));
        reqBuilder.addParam("emoticonId", emoticonId);
        reqBuilder.addParam("page", page);
        reqBuilder.addParam("num", num);
        reqBuilder.addParam("commentId", commentId);
        // The key ignores page, num and commentId, so every page for the same user and emoticon
        // shares one key, e.g. uId 5 and id "abc" give "5-GetEmoticonCommentList-abc".
        reqBuilder.cacheKey = uId + "-GetEmoticonCommentList-" + emoticonId;
    }
}
