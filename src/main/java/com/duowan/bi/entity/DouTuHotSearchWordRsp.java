/*
 * Serializable holder of a list of search word strings.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DouTuHotSearchWordRsp implements Serializable {
    public ArrayList<String> data;
}
