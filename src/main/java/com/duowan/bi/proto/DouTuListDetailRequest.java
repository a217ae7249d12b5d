/*
 * Builds a paged request for a list filtered by three tags. It sends the tags, the page number,
 * the page size and a fixed "Fuchuang" flag of 1 to the shared apiDoutu endpoint.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * <p/>
 * 列表详情页面
 */
public class DouTuListDetailRequest extends ProtoRequest2<DouTuHotImgListRsp> {
    private String tagA;
    private String tagB;
    private String tagC;
    private int page;
    /**
     * Both constructors overwrite this initial value; the four-argument one passes 15 explicitly.
     */
    private int pageSize = 15;

    public DouTuListDetailRequest(String tagA, String tagB, String tagC, int page) {
        this(tagA, tagB, tagC, page, 15);
    }

    public DouTuListDetailRequest(String tagA, String tagB, String tagC, int page, int pageSize) {
        this.tagA = tagA;
        this.tagB = tagB;
        this.tagC = tagC;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutu.php";
        builder.requestFlag = true;
        // Only page 1 or lower gets a key, built from all three tags, for example
        // "doutu_list_detail_a_b_c"; later pages get null. A null tag appears as "null" in the key
        // because of string concatenation.
        builder.cacheKey = (this.page <= 1 ? "doutu_list_detail_" + this.tagA + "_" + this.tagB + "_" + this.tagC : null);

        builder.addParam("funcName", "GetDouTuListDetail");
        builder.addParam("tag_a", this.tagA);
        builder.addParam("tag_b", this.tagB);
        builder.addParam("tag_c", this.tagC);
        builder.addParam("page", this.page);
        builder.addParam("num", this.pageSize);
        builder.addParam("Fuchuang", 1);
    }
}
