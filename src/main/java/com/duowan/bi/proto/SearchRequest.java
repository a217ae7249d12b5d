/*
 * Searches by keyword for one page via search.php, parsed into a SearchRsp. Common parameters are
 * turned on explicitly and no cache key is set.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.SearchRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 搜索请求
 */

public class SearchRequest extends ProtoRequest2<SearchRsp> {

    private String keyword;

    private int page;

    public SearchRequest(String keyword, int page) {
        this.keyword = keyword;
        this.page = page;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "search.php";
        reqBuilder.commonParamsEnabled = true;
        reqBuilder.addParam("keyword", keyword);
        reqBuilder.addParam("page", page);
    }
}
