/*
 * Serializable holder of a user's uId, nickname, icon and a msg string.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class EmoticonMakerBean implements Serializable {
    public long uId;
    public String sNickname;
    public String sIcon;
    public String msg;
}
