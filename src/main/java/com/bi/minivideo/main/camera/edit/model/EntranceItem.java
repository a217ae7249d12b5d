package com.bi.minivideo.main.camera.edit.model;

import android.text.TextUtils;

import com.bi.minivideo.main.R;

/**
 * A tool entrance of the edit screen as the configuration lists it: its name, icon, the page it
 * opens (uedUrl) and its place in the list (order, smaller first).
 */
public class EntranceItem {
    public int id;
    public String name;
    public String icon;
    public String uedUrl = "";
    public int order;
    /**
     * Shown while (or instead of) the icon loads.
     */
    public int defaultIconRes;

    /**
     * Gives the entrance the built-in placeholder icon when it has none of its own.
     */
    public void setDefaultIconRes() {
        if (uedUrl == null) {
            uedUrl = "";
        }
        if (defaultIconRes == 0 || TextUtils.isEmpty(icon)) {
            defaultIconRes = R.drawable.input_multi_image_item_placeholder;
        }
    }

    @Override
    public String toString() {
        return "EntranceItem{id=" + id + ", name=" + name + ", order=" + order + ", uedUrl=" + uedUrl + "}";
    }
}
