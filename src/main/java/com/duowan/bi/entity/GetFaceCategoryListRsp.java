/*
 * Serializable page of FaceCategoryListDataBean items together with its totalPageCount and
 * totalCount values.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFaceCategoryListRsp implements Serializable {
    public ArrayList<FaceCategoryListDataBean> list;
    public int totalPageCount;
    public int totalCount;
}
