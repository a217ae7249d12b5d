/*
 * Serializable item with bi_id, name and a price kept as text.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MemberBuyInfoItem implements Serializable {
    public String bi_id;
    public String name;
    public String price;
}
