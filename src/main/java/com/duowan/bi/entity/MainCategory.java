/*
 * Serializable entry with type, name, url, icon and iconId, plus action and the fields app_name,
 * app_package and class_name.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MainCategory implements Serializable {
    public String type;
    public String name;
    public String url;
    public String icon;
    public int iconId;
    public int action;
    public String app_name;
    public String app_package;
    public String class_name;
}
