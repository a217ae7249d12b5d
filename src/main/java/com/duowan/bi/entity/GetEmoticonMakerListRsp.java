/*
 * Serializable page of EmoticonMakerBean items together with its totalPageCount and totalCount
 * values.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEmoticonMakerListRsp implements Serializable {
    public ArrayList<EmoticonMakerBean> list;
    public int totalPageCount;
    public int totalCount;
}
