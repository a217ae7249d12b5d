package com.duowan.bi.tool.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the recommended list: its kind and what it shows.
 */
public class RecommendedItem implements MultiItemEntity {
    public final int type;
    public final Object value;

    public RecommendedItem(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
