/*
 * Serializable holder of an int alert with bgm_url and action_url strings.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class CheckPromotionAlertRsp implements Serializable {
    public int alert;
    public String bgm_url;
    public String action_url;
}
