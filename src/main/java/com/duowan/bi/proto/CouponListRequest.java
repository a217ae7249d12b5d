/*
 * Asks the material API for the user's coupon list, parsed into a GetCouponListRsp; the uid is
 * read from UserModel when the request is built, not when it is constructed.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetCouponListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 优惠券列表请求
 */

public class CouponListRequest extends ProtoRequest2<GetCouponListRsp> {

    public CouponListRequest() {

    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "commom/apiMaterial.php";
        reqBuilder.addParam("funcName", "getUserCouponList");
        reqBuilder.addParam("uid", UserModel.getUid());
    }
}
