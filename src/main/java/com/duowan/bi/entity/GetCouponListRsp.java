/*
 * Serializable holder pairing an untyped coupon_list with one MaterialItem goods_info.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCouponListRsp implements Serializable {
    public ArrayList<Object> coupon_list;
    public MaterialItem goods_info;
}
