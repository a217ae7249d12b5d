/*
 * Serializable detail record of an emoticon package. It can be built empty or filled from a
 * RecommendEmotionBean through the constructor or the static factory, which does the same thing.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An emoticon package with its pictures and author.
 */
public class EmoticonDetailBean implements Serializable {
    public String emoticonId;
    public String emoticonName;
    /**
     * Not filled from a RecommendEmotionBean, so it stays 0 in that case.
     */
    public int isCollection;
    public long uId;
    public String sNickname;
    public String sIcon;
    public int totalCount;
    public int emoticonAccessCount;
    public int emoticonNoteCount;
    public ArrayList<EmoticonImgBean> emoticonList;

    public EmoticonDetailBean() {
    }

    /**
     * A null bean leaves every field at its default; otherwise totalCount comes from emoticonNum
     * and emoticonList is shared, not copied.
     */
    public EmoticonDetailBean(RecommendEmotionBean bean) {
        if (bean != null) {
            emoticonId = bean.emoticonId;
            emoticonName = bean.emoticonName;
            uId = bean.uId;
            sNickname = bean.sNickname;
            sIcon = bean.sIcon;
            totalCount = bean.emoticonNum;
            emoticonAccessCount = bean.emoticonAccessCount;
            emoticonNoteCount = bean.emoticonNoteCount;
            emoticonList = bean.emoticonList;
        }
    }

    /**
     * Same result as the constructor, including a blank bean for null.
     */
    public static EmoticonDetailBean createEmoticonDetailBean(RecommendEmotionBean bean) {
        return new EmoticonDetailBean(bean);
    }
}
