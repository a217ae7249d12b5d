/*
 * Builds a call to keywordFilter.php that asks whether a keyword is political, with the answer
 * parsed into a CheckPoliticalRsp; the constructor's keyword is the only data value sent.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.CheckPoliticalRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 查询是否涉及政治关键词
 */

public class CheckPoliticalRequest extends ProtoRequest2<CheckPoliticalRsp> {

    private String keyword;

    public CheckPoliticalRequest(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        // Common parameters are switched off for this endpoint, so only the values added below are
        // set by this method.
        reqBuilder.commonParamsEnabled = false;
        reqBuilder.path = "keywordFilter.php";
        reqBuilder.addParam("funcName", "checkPolitical");
        reqBuilder.addParam("keyword", keyword);

    }
}
