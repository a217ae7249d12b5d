package com.duowan.bi.biz.pay.bean;

/**
 * The outcome of a WeChat payment: errCode 0 paid, -1 failed, -2 cancelled, other codes with a
 * message. productId is the product the order was for, carried through WeChat and back.
 */
public class PayResult {
    public int errCode;
    public String message;
    public String productId;
    public String transaction;
    public String openId;
    public String prepayId;
    public String returnKey;

    @Override
    public String toString() {
        return "PayResult{" +
                "errCode=" + errCode +
                ", message='" + message + '\'' +
                ", productId='" + productId + '\'' +
                ", transaction='" + transaction + '\'' +
                ", openId='" + openId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", returnKey='" + returnKey + '\'' +
                '}';
    }
}
