/*
 * Holds the material item chosen for a local video edit, which may be null, plus an integer flag
 * that is only readable here.
 */
package com.duowan.bi.tool.localvideoedit;

import com.duowan.bi.entity.MaterialItem;

import javax.annotation.Nullable;

public class LocalVideoEditState {
    @Nullable
    private MaterialItem item;
    private int flag;

    @Nullable
    public MaterialItem getItem() {
        return item;
    }

    public int getFlag() {
        return flag;
    }

    public void setItem(@Nullable MaterialItem item) {
        this.item = item;
    }
}
