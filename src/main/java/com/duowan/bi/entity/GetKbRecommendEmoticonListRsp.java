/*
 * Serializable page of KbRecommendEmoticonPkg items together with its totalPageCount and
 * totalCount values.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetKbRecommendEmoticonListRsp implements Serializable {
    public ArrayList<KbRecommendEmoticonPkg> list;
    public int totalPageCount;
    public int totalCount;
}
