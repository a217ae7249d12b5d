/*
 * Serializable wrapper whose list holds plain strings, not TuKuCate objects.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TuKuCateListRsp implements Serializable {
    public ArrayList<String> list;
}
