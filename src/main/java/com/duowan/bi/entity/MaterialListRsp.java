/*
 * Serializable page of MaterialItem entries with totalPageCount and totalCount counters.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialListRsp implements Serializable {
    public ArrayList<MaterialItem> list;
    public int totalPageCount;
    public int totalCount;
}
