/*
 * Serializable page of FwMaterialItem entries with totalPageCount and totalCount counters.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialListDataRsp implements Serializable {
    public ArrayList<FwMaterialItem> list;
    public int totalPageCount;
    public int totalCount;
}
