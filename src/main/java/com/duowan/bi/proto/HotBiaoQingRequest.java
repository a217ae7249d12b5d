/*
 * Requests one page of hot emoticon images from the doutu API. The static helper builds the
 * request and runs it network-only. It uses the class hash code as the task tag and hands the
 * caller's callback through.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 获取热门表情
 *
 */

public class HotBiaoQingRequest extends ProtoRequest2<DouTuHotImgListRsp> {

    private int page;

    public HotBiaoQingRequest(int page) {
        this.page = page;
    }

    public static void request(int page, ProtoCallback2 protoCallback) {
        HotBiaoQingRequest request = new HotBiaoQingRequest(page);
        // Every call shares HotBiaoQingRequest.class.hashCode() as its tag, so all requests made
        // through this helper carry the same tag.
        ProtoRequest.create(HotBiaoQingRequest.class.hashCode(), request)
                .execute(CachePolicy.ONLY_NET, protoCallback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = ("doutu/apiDoutu.php");
        // Pages at or below 1 share the key "get_hot_biao_qing". Page 2 or higher gets null.
        builder.cacheKey = page <= 1 ? "get_hot_biao_qing" : null;
        builder.addParam("funcName", "GetHotBiaoQing");
        builder.addParam("page", page);
    }
}
