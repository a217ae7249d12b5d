package com.duowan.bi.doutu.bean;

import com.duowan.bi.entity.DouTuHotImgSet;

import java.util.ArrayList;

/**
 * A row of the sticker category page: a category title (type 1) or a row of up to four picture
 * sets of it (type 2, empty places null).
 */
public class DouTuDisplayItem {
    public int type;
    /** Index of the category the row belongs to. */
    public int sortIndex;
    public String name;
    public ArrayList<DouTuHotImgSet> sets;
}
