/*
 * Serializable holder of three SignCard fields: sFortuneCard, sFriendCard and sMaterialCard.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class SignRsp implements Serializable {
    public SignCard sFortuneCard;
    public SignCard sFriendCard;
    public SignCard sMaterialCard;
}
