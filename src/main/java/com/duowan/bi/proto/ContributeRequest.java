/*
 * Builds a POST to apiSubmission.php carrying a picture URL, contact info and suggestion, parsed
 * into a ContributeRsp. Common parameters are disabled, and all three values are added exactly as
 * given, with no checks here.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.ContributeRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 投稿请求
 */

public class ContributeRequest extends ProtoRequest2<ContributeRsp> {

    private String picUrl;
    private String contactInfo;
    private String suggestion;

    public ContributeRequest(String picUrl, String contactInfo, String suggestion) {
        this.picUrl = picUrl;
        this.contactInfo = contactInfo;
        this.suggestion = suggestion;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "apiSubmission.php";
        reqBuilder.method = RequestMethod.POST;
        reqBuilder.commonParamsEnabled = false;
        reqBuilder.addParam("picUrl", picUrl);
        reqBuilder.addParam("contactInfo", contactInfo);
        reqBuilder.addParam("suggestion", suggestion);
    }
}
