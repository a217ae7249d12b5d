/*
 * Click listener that hides the given MaterialEditResultADLayout with GONE, so it also stops
 * taking space in its parent.
 */
package com.duowan.bi.view;

import android.view.View;

class AdCloseListener implements View.OnClickListener {
    final MaterialEditResultADLayout layout;

    AdCloseListener(MaterialEditResultADLayout materialEditResultADLayout) {
        this.layout = materialEditResultADLayout;
    }

    @Override
    public void onClick(View view) {
        this.layout.setVisibility(View.GONE);
    }
}
