/*
 * Builds a paged emoticon search for a user and keyword. It sends the user id as a string, the
 * keyword, the page and the page size to the emoticon endpoint, without a cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * <p/>
 * 搜索表情请求
 */
public class EmoticonSearchRequest extends ProtoRequest2<GetEmoticonDataRsp> {
    private long userId;
    private String keyword;
    private int page;
    /**
     * The constructors always overwrite this initial value; the three-argument constructor passes
     * 20, not 15.
     */
    private int pageSize = 15;

    public EmoticonSearchRequest(long uId, String key, int page) {
        this(uId, key, page, 20);
    }

    public EmoticonSearchRequest(long uId, String key, int page, int pageSize) {
        this.page = page;
        this.userId = uId;
        this.keyword = key;
        this.pageSize = pageSize;
    }



    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiEmoticon.php";

        builder.addParam("funcName", "GetEmotionSearch");
        // The id is sent as a decimal string, for example 1001L becomes "1001", rather than as a
        // number.
        builder.addParam("uId", String.valueOf(this.userId));
        builder.addParam("keyword", this.keyword);
        builder.addParam("page", page);
        builder.addParam("num", this.pageSize);
    }
}
