package com.duowan.bi.entity;

import com.duowan.bi.wup.ZB.Draft;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of drafts: the drafts and the begin id of the next page (-1: this is the last).
 */
public class DraftListRsp implements Serializable {
    public ArrayList<Draft> list;
    public long nextBeginId = -1;
    /** How many drafts the user has in all. */
    public int total;
}
