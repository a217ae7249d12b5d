/*
 * Serializable named, typed group holding a list of MaterialItem entries.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialCategoryList implements Serializable {
    public String name;
    public String type;
    public ArrayList<MaterialItem> list;
}
