/*
 * Serializable data with no logic, kept in MaterialItem's toast list. GIFT_BAG_BI_ID has the same
 * value as MaterialItem.MEMBER_GIFTS.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * 弹窗信息（礼包、vip特权等）
 */
public class ToastItem implements Serializable {
    public static final String GIFT_BAG_BI_ID = "MEMBER"; //年/季/月会员专享
    public static final String TYPE_GOODS = "goods"; //直接支付
    public static final String TYPE_EXTERNAL_AD = "external_ad";    //外部广告

    /**
     * Further numeric ad kinds, beside MaterialItem's external ad values 1, 2 and 4.
     */
    public static final int TT_REWARD_AD = 40;
    public static final int TT_FULL_SCREEN_AD = 41;
    public static final int VUNGLE_REWARD_AD = 50;

    public String toast_text;
    public String type;
    public String bi_id;
    public String ad_id;
    public int external_ad_type;
    public String toast_price;
    public String toast_title;
    public String toast_display_price;
}
