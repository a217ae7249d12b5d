/*
 * Fetches a page of a user's emoticons of one type, parsed into a GetEmoticonDataRsp. The
 * constructors chain down to the four-argument one, defaulting page to 1 and num to 1000. The
 * static request helper builds and runs the request with a cache policy the caller chooses.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 表情包列表请求
 */

public class EmoticonListRequest extends ProtoRequest2<GetEmoticonDataRsp> {

    private long uId;
    private int page;
    /**
     * The 1000 initializer is always overwritten, because every constructor reaches the
     * four-argument one.
     */
    private int num = 1000;
    private int type;

    public EmoticonListRequest(long uId, int type) {
        // The three-argument constructor takes page before type, so this call passes 1 as the
        // page.
        this(uId, 1, type);
    }

    public static void request(long uId, int page, int type, CachePolicy cachePolicy, ProtoCallback2 callback) {
        EmoticonListRequest request = new EmoticonListRequest(uId, page, type);
        // The id given to create is CreateEmoticonRequest's class hashCode, the same value
        // CreateEmoticonRequest and IsStoreEmoticonRequest pass.
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(cachePolicy, callback);
    }

    public EmoticonListRequest(long uId, int page, int type) {
        this(uId, page, type, 1000);
    }

    public EmoticonListRequest(long uId, int page, int type, int num) {
        this.uId = uId;
        this.type = type;
        this.page = page;
        this.num = num;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiEmoticon.php";
        reqBuilder.addParam("funcName", "GetEmoticonList");
        reqBuilder.addParam("uId", String.valueOf(uId));
        reqBuilder.addParam("type", type);
        reqBuilder.addParam("page", page);
        reqBuilder.addParam("num", num);
        // The key orders type, page, then uId, e.g. type 2, page 1 and uId 5 give
        // "GetEmoticonList-2-1-5"; num is not part of it.
        reqBuilder.cacheKey = "GetEmoticonList-" + type + "-" + page + "-" + uId;
    }
}
