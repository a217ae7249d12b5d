/*
 * Serializable page of TuKuDetail items with totalPageCount and totalCount, shaped like
 * PhotoSubDetailRsp.
 */
package com.duowan.bi.entity;

import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import java.io.Serializable;
import java.util.ArrayList;

public class TuKuDetailRsp implements Serializable {
    public ArrayList<TuKuDetail> list;
    public int totalPageCount;
    public int totalCount;
}
