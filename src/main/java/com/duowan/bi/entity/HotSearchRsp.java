/*
 * Serializable page of plain strings with a totalPageCount counter.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HotSearchRsp implements Serializable {
    public ArrayList<String> list;
    public int totalPageCount;
}
