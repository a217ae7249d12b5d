/*
 * Serializable holder of two ints, isNew and messageNum, with no logic.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetEmoticonMsgStatusRsp implements Serializable {
    public int isNew;
    public int messageNum;
}
