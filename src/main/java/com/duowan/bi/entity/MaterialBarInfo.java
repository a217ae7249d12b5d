/*
 * Serializable value kept in MaterialItem.barinfo; its package-private fields are read through the
 * two getters.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialBarInfo implements Serializable{
    String title;
    String actionurl;
    public String getTitle() {
        return title;
    }
    public String getActionurl() {
        return actionurl;
    }
}
