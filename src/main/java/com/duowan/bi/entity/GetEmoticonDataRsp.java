/*
 * Serializable page of EmoticonBeanRsp items with totalPageCount and totalCount counters.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEmoticonDataRsp implements Serializable {
    public ArrayList<EmoticonBeanRsp> list;
    public int totalPageCount;
    public int totalCount;
}
