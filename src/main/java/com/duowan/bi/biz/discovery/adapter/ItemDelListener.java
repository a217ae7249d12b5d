/*
 * Shared delete handler for CommentAddResourceAdapter: it unboxes the Integer position stored in
 * the delete button's tag and passes it to operateListener when one is set.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.view.View;

class ItemDelListener implements android.view.View.OnClickListener{

    CommentAddResourceAdapter adapter;

    ItemDelListener(CommentAddResourceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();

        if (adapter.operateListener != null)
            adapter.operateListener.itemDel(position);
    }
}
