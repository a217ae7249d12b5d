/*
 * Serializable page of DouTuHotImg items with total page and item counts.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DouTuHotImgListRsp implements Serializable {
    public ArrayList<DouTuHotImg> list;
    public int totalPageCount;
    public int totalCount;
}
