/*
 * An ArrayList of DouTuHotImgSort that is also Serializable and adds no members.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DouTuHotImgSortRsp extends ArrayList<DouTuHotImgSort> implements Serializable {
}
