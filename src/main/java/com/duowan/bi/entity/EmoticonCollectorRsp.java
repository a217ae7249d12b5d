/*
 * Serializable holder of a user's uId, nickname and icon.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class EmoticonCollectorRsp implements Serializable {
    public long uId;
    public String sNickname;
    public String sIcon;
}
