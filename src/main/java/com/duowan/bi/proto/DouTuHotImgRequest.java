/*
 * Requests a page of hot images for a keyword from the doutu API, sending keyword, page and num as
 * given. The static request helper fixes the page size at 19 and runs the call with
 * CachePolicy.ONLY_NET. buildRequest sets no cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * Hot images for a keyword (one-key making), a page of num images.
 */
public class DouTuHotImgRequest extends ProtoRequest2<DouTuHotImgListRsp> {
    private final String keyword;
    private final int page;
    private final int num;

    public DouTuHotImgRequest(String keyword, int page, int num) {
        this.keyword = keyword;
        this.page = page;
        this.num = num;
    }

    /** 19 images a page, network only. */
    public static void request(String keyword, int page, ProtoCallback2 callback) {
        // The first argument to create is the class object's hashCode, the same value for every
        // call made through this helper.
        ProtoRequest.create(DouTuHotImgRequest.class.hashCode(), new DouTuHotImgRequest(keyword, page, 19))
                .execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutu.php";
        builder.addParam("funcName", "GetDouTuHotImg");
        builder.addParam("keyword", keyword);
        builder.addParam("page", page);
        builder.addParam("num", num);
    }
}
