/*
 * Serializable record of an order's state, goods key, error code and text, coupon count and user
 * type, with a toString that prints every field.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * State of an order: buy_state 0 means not paid yet, 1 paid.
 */
public class GetPayResult implements Serializable {
    public int buy_state;
    public String goodsKey;
    public int errCode;
    public String errStr;
    public int coupons_num;
    public int iUserType;

    /**
     * Prints all six fields in declaration order inside GetPayResult{...}; string concatenation
     * turns a null goodsKey or errStr into "null".
     */
    @Override
    public String toString() {
        return "GetPayResult{buy_state=" + buy_state + ", goodsKey=" + goodsKey + ", errCode=" + errCode
                + ", errStr=" + errStr + ", coupons_num=" + coupons_num + ", iUserType=" + iUserType + "}";
    }
}
