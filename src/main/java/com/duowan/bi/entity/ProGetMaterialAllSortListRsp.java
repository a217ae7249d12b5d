/*
 * A serializable ArrayList of MaterialCategoryList adding no members of its own.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProGetMaterialAllSortListRsp extends ArrayList<MaterialCategoryList> implements Serializable {
}
