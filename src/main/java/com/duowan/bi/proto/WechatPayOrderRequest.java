/*
 * Places a WeChat Pay order through a POST to the unifiedorder route, parsed into a
 * GetPayOrderRsp, sending the bi_id, device info and uid given at construction. Common parameters
 * are turned on explicitly.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetPayOrderRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 发起微信支付下单请求
 */
public class WechatPayOrderRequest extends ProtoRequest2<GetPayOrderRsp> {
    private String biId;
    private String deviceInfo;
    private long uid;

    public WechatPayOrderRequest(String biId, String deviceInfo, long uid) {
        this.biId = biId;
        this.deviceInfo = deviceInfo;
        this.uid = uid;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "app/index.php?r=wechatpay/unifiedorder";
        reqBuilder.method = RequestMethod.POST;
        reqBuilder.commonParamsEnabled = true;
        reqBuilder.addParam("bi_id", biId);
        reqBuilder.addParam("device_info", deviceInfo);
        // uid is the long passed to the constructor, not a value read from UserModel, so the
        // caller chooses which user the order is for.
        reqBuilder.addParam("uid", uid);
    }
}
