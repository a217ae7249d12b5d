package com.duowan.bi.view.ptr;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh over a recycler view: a pull starts only when the list is at its top.
 */
public abstract class RecyclerViewPtrHandler implements PtrHandler {
    private final RecyclerView recyclerView;

    public RecyclerViewPtrHandler(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return recyclerView != null && !recyclerView.canScrollVertically(-1);
    }
}
