/*
 * Serializable page of RecommendEmotionBean items with a totalPageCount counter.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetRecommendEmotionRsp implements Serializable {
    public ArrayList<RecommendEmotionBean> list;
    public int totalPageCount;
}
