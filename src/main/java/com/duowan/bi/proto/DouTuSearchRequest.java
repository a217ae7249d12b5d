/*
 * Builds a paged keyword search on the shared apiDoutu endpoint, always tagged with the source
 * "float_win". searchDouTu is a one-call helper: it creates the request with page size 20,
 * executes it and reports the result to the given callback.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * <p/>
 * 搜索请求
 */
public class DouTuSearchRequest extends ProtoRequest2<DouTuHotImgListRsp> {

    private String keyword;
    private int page;
    private int pageSize;

    public DouTuSearchRequest(String keyword, int page) {
        // The default page size here is 15, while the searchDouTu helper passes 20.
        this(keyword, page, 15);
    }

    public DouTuSearchRequest(String keyword, int page, int pageSize) {
        this.keyword = keyword;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Passes null as the first create argument and CachePolicy.ONLY_NET to execute; the callback
     * receives the response.
     */
    public static void searchDouTu(String keyword, int page, ProtoCallback2 callback) {
        DouTuSearchRequest request = new DouTuSearchRequest(keyword, page, 20);
        ProtoRequest.create(null, request).execute(CachePolicy.ONLY_NET,callback);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutu.php";
        builder.requestFlag = true;
        builder.addParam("funcName", "GetDouTuSearch");
        builder.addParam("keyword", this.keyword);
        builder.addParam("page", this.page);
        builder.addParam("num", this.pageSize);
        builder.addParam("from","float_win");
    }
}
