package com.yy.bi.videoeditor.widget;

import android.view.View;

/**
 * A list whose items can be dragged to another place (and swiped away) through
 * SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    // the drag of the item at position started
    void onItemSelected(int position, View view);

    // the drag ended with the item at position
    void onItemMoveEnded(int position, View view);
}
