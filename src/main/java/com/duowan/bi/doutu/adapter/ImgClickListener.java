/*
 * Forwards a tap on an image cell to the adapter's `itemClickListener`, finding the image in
 * `items` by the cell's own index; when no listener is set, the tap does nothing.
 */
package com.duowan.bi.doutu.adapter;

import android.view.View;

import com.duowan.bi.doutu.view.EmoticonCornerImgLayout;

class ImgClickListener implements View.OnClickListener {

    EmoticonDetailImgAdapter adapter;

    ImgClickListener(EmoticonDetailImgAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            // `getIndex` returns the absolute index that `bindRow` assigned, so row 1, column 2
            // reads `items.get(6)`.
            adapter.itemClickListener.emoticonClick(v, adapter.items.get(((EmoticonCornerImgLayout)v).getIndex()));
        }
    }
}
