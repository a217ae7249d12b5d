package com.duowan.bi.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A grid adapter that spaces its cells: spanCount columns, horizontalSpacing between columns and
 * verticalSpacing between rows (half of it on each side of a cell).
 */
public abstract class PaddingBaseQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {
    protected int spanCount;
    protected int horizontalSpacing;
    protected int verticalSpacing;

    public PaddingBaseQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setItemSpacing(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * Half the spacing on every side of the cell at an adapter position (headers excluded).
     */
    protected void setItemMargins(int position, View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = horizontalSpacing / 2;
        params.rightMargin = horizontalSpacing / 2;
        params.topMargin = verticalSpacing / 2;
        params.bottomMargin = verticalSpacing / 2;
        view.setLayoutParams(params);
    }

    protected void applyItemPadding(int position, View view) {
        setItemMargins(position, view);
    }
}
