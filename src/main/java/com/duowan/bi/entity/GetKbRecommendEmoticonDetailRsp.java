/*
 * Serializable page of KbRecommendEmoticon items together with its totalPageCount and totalCount
 * values.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetKbRecommendEmoticonDetailRsp implements Serializable {
    public ArrayList<KbRecommendEmoticon> list;
    public int totalPageCount;
    public int totalCount;
}
