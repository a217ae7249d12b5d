/*
 * Serializable wrapper holding a List of MemberBuyInfoItem, typed List, not ArrayList.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.List;

public class MemberBuyInfoRsp implements Serializable {
    public List<MemberBuyInfoItem> list;
}
