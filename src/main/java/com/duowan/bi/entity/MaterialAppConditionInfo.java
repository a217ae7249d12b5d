/*
 * Serializable value kept in MaterialItem.app_condition: public fields, with a single getter.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialAppConditionInfo implements Serializable {
    public String logo;
    public String package_name;
    public String protocol;
    public String download_url;
    public String title;

    public String getTitle() {
        return title;
    }
}
