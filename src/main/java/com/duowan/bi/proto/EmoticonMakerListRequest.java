/*
 * Fetches one page of makers for an emoticon, parsed into a GetEmoticonMakerListRsp. The static
 * request helper builds and runs the request with a cache policy the caller chooses.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmoticonMakerListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 表情包制作者列表请求
 */

public class EmoticonMakerListRequest extends ProtoRequest2<GetEmoticonMakerListRsp> {


    private long uId;
    private String emoticonId;
    private int page;
    private int num;

    public EmoticonMakerListRequest( long uId, String emoticonId, int page) {
        this.uId = uId;
        this.emoticonId = emoticonId;
        this.page = page;
        // Page size is fixed at 20, because the only constructor accepts no other value.
        this.num = 20;
    }

    public static void request(long uId, String emoticonId, int page, CachePolicy cachePolicy, ProtoCallback2 callback) {
        ProtoRequest.create(null, new EmoticonMakerListRequest(uId, emoticonId, page)).execute(cachePolicy, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiComment.php";
        reqBuilder.addParam("funcName", "GetEmoticonMakerList");
        // uId is added here as a long, while the other emoticon requests in this package add
        // String.valueOf(uId).
        reqBuilder.addParam("uId", uId);
        reqBuilder.addParam("emoticonId", emoticonId);
        reqBuilder.addParam("page", page);
        reqBuilder.addParam("num", num);
        // Only page 1 gets a key, e.g. uId 5 and id "abc" give "5-GetEmoticonMakerList-abc"; later
        // pages get null.
        reqBuilder.cacheKey = page == 1 ? uId + "-GetEmoticonMakerList-" + emoticonId : null;
    }
}
