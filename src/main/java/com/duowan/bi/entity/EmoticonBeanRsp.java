/*
 * Serializable list entry for an emoticon package: id, name, cover, counts, owner uId and a few
 * pictures, with no logic.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An emoticon package in a list.
 */
public class EmoticonBeanRsp implements Serializable {
    public String emoticonId;
    public String emoticonName;
    public String emoticonImg;
    public int emoticonNum;
    public int isCollection;
    public int emoticonAccessCount;
    public int emoticonNoteCount;
    public long uId;
    public int isNew;
    public int newNum;
    public int itemId;
    /**
     * May be null when the answer has no pictures.
     */
    public ArrayList<EmoticonImgBean> emoticonList;
}
