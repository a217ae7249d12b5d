/*
 * Shared row click handler for CommentAddResourceAdapter: it reads the ResourceViewHolder from the
 * clicked row's tag and passes its position to operateListener, or does nothing when no listener
 * is set.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.view.View;

class ItemClickListener implements android.view.View.OnClickListener{


    CommentAddResourceAdapter adapter;

    ItemClickListener(CommentAddResourceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CommentAddResourceAdapter.ResourceViewHolder rvHolder = (CommentAddResourceAdapter.ResourceViewHolder)view.getTag();

        if (adapter.operateListener != null)
            adapter.operateListener.itemClick(rvHolder.position);
    }
}
