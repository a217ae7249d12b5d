/*
 * Extends the WeChat SDK pay request only to give it a readable toString listing its fields,
 * including sign and options; WeChatPayApi builds, sends and later hands these requests to
 * listeners.
 */
package com.duowan.bi.manager;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 重写toString的PayReq
 */

public class PayReqWrapper extends PayReq {
    @Override
    public String toString() {
        return "PayReqWrapper{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", sign='" + sign + '\'' +
                ", extData='" + extData + '\'' +
                ", options=" + options +
                ", signType='" + signType + '\'' +
                ", transaction='" + transaction + '\'' +
                ", openId='" + openId + '\'' +
                '}';
    }
}
