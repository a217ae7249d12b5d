/*
 * Click listener that copies the layout's recorded touch-down and touch-up coordinates onto the
 * first SpinAdRsp in the list. It then fires that item's click handler with index 0.
 */
package com.duowan.bi.view;

import android.view.View;

import com.duowan.bi.entity.SpinAdRsp;

import java.util.List;

class SpinAdClickListener implements View.OnClickListener {
    final List adList;
    final MaterialEditResultADLayout layout;

    SpinAdClickListener(MaterialEditResultADLayout materialEditResultADLayout, List list) {
        this.layout = materialEditResultADLayout;
        this.adList = list;
    }

    /**
     * The list must be non-empty and its first element a SpinAdRsp. Coordinates are read at click
     * time.
     */
    @Override
    public void onClick(View view) {
        ((SpinAdRsp) this.adList.get(0)).setOnTouchDownX(this.layout.downX);
        ((SpinAdRsp) this.adList.get(0)).setOnTouchDownY(this.layout.downY);
        ((SpinAdRsp) this.adList.get(0)).setOnTouchUpX(this.layout.upX);
        ((SpinAdRsp) this.adList.get(0)).setOnTouchUpY(this.layout.upY);
        ((SpinAdRsp) this.adList.get(0)).onSpinAdRspItemClick(this.layout.getContext(), 0);
    }
}
