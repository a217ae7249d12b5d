/*
 * Eight public String fields filled from outside; the class has no validation, defaults or other
 * logic, so every field starts null.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * A WeChat pay order.
 */
public class GetPayOrderRsp implements Serializable {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String signType;
    public String paySign;
}
