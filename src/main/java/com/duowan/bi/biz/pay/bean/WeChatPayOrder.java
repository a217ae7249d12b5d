/*
 * An immutable holder for the fields a payment request needs, filled through the nested Builder
 * and read through getters. Each Builder setter returns the builder so calls can be chained. build
 * copies the current values into a new order, so later changes to the builder do not affect orders
 * already built. Any field never set stays null. Two getters use request-style names: getSign
 * returns paySign and getExtData returns productId. signType has no getter and appears only in
 * toString.
 */
package com.duowan.bi.biz.pay.bean;

/**
 * An order to pay with WeChat, as the server signed it. The product id travels with the request
 * (its extData) and comes back in the result.
 */
public class WeChatPayOrder {
    /**
     * Every field is final and is set only in the private constructor, from the builder's values
     * at the moment build was called.
     */
    private final String appId;
    private final String nonceStr;
    private final String packageValue;
    private final String prepayId;
    private final String partnerId;
    private final String timeStamp;
    private final String signType;
    private final String paySign;
    private final String productId;

    /**
     * Private, so Builder.build is the only way to create an order.
     */
    private WeChatPayOrder(Builder builder) {
        appId = builder.appId;
        nonceStr = builder.nonceStr;
        packageValue = builder.packageValue;
        prepayId = builder.prepayId;
        partnerId = builder.partnerId;
        timeStamp = builder.timeStamp;
        signType = builder.signType;
        paySign = builder.paySign;
        productId = builder.productId;
    }

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns paySign under the name the payment request uses.
     */
    public String getSign() {
        return paySign;
    }

    /**
     * Returns productId; there is no separate extra-data field.
     */
    public String getExtData() {
        return productId;
    }

    @Override
    public String toString() {
        return "WeChatPayOrder{" +
                "appId='" + appId + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", signType='" + signType + '\'' +
                ", paySign='" + paySign + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }

    /**
     * Performs no checks, so build succeeds with any field left unset.
     */
    public static class Builder {
        private String appId;
        private String nonceStr;
        private String packageValue;
        private String prepayId;
        private String partnerId;
        private String timeStamp;
        private String signType;
        private String paySign;
        private String productId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder nonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public Builder packageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public Builder prepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public Builder partnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public Builder timeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder signType(String signType) {
            this.signType = signType;
            return this;
        }

        public Builder paySign(String paySign) {
            this.paySign = paySign;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Each call makes a new, independent order from the builder's current values.
         */
        public WeChatPayOrder build() {
            return new WeChatPayOrder(this);
        }
    }
}
