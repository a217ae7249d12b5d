/*
 * The three counts emoticonNum, emoticonAccessCount and emoticonNoteCount are ints; the author is
 * uId with sNickname and sIcon, and emoticonList holds the images.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recommended emoticon package with its author.
 */
public class RecommendEmotionBean implements Serializable {
    public String emoticonId;
    public String emoticonName;
    public int emoticonNum;
    public int emoticonAccessCount;
    public int emoticonNoteCount;
    public long uId;
    public String sNickname;
    public String sIcon;
    public ArrayList<EmoticonImgBean> emoticonList;
}
