/*
 * A serializable ArrayList of DouTuHotImg that adds no members of its own.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDouTuListidDataRsp extends ArrayList<DouTuHotImg> implements Serializable {
}
