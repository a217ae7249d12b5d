/*
 * An ArrayList of DouTuHotImgSet that is also Serializable and adds no members.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DouTuHotImgSetRsp extends ArrayList<DouTuHotImgSet> implements Serializable {
}
