/*
 * A multi-type list adapter for RecommendedItem rows that is created with no initial data and also
 * acts as a click listener. IActivityGetter lets a caller supply an Activity.
 */
package com.duowan.bi.tool.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MaterialRecommendedAdapter extends BaseMultiItemQuickAdapter<RecommendedItem, BaseViewHolder> implements View.OnClickListener {
    protected MaterialRecommendedAdapter() {
        super(null);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendedItem item) {

    }

    public interface IActivityGetter {
        Activity getActivity();
    }
}
