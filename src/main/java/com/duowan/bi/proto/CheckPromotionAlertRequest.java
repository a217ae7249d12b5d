/*
 * Builds a checkAlert call to the personal API, parsed into a CheckPromotionAlertRsp. The uid and
 * app version are read when buildRequest runs, not when the request is constructed.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.CheckPromotionAlertRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.utils.CommonUtils;

/**
 * 检查推广提醒
 */

public class CheckPromotionAlertRequest extends ProtoRequest2<CheckPromotionAlertRsp> {

    public CheckPromotionAlertRequest() {

    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "commom/apiPersonal.php";
        reqBuilder.addParam("funcName", "checkAlert");
        reqBuilder.addParam("uid", UserModel.getUid());
        // versionName comes from the installed package info, so the server gets the version of the
        // running build.
        reqBuilder.addParam("version", CommonUtils.getPackageInfo().versionName);
    }
}
