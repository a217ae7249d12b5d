package com.yy.flowimage.widget;

import android.view.View;

/**
 * What GestureImageView tells its screen. Points are in the picture's own coordinates, scaled to
 * 0..1 of its width and height.
 */
public interface ICallback {

    /**
     * An arrow was drawn; returns the id under which it can be removed.
     */
    int onAddAnimate(float startX, float startY, float endX, float endY);

    void onRemoveAnimate(int id);

    /**
     * An anchor (a point that does not move) was set; returns its id.
     */
    int addAnchor(float x, float y);

    void removeAnchor(int id);

    /**
     * Something was drawn, undone or redone.
     */
    void notifyCanUndoRedoStateChanged();

    /**
     * Shows the delete button while an arrow or anchor is selected; the listener deletes it.
     */
    void showDeleteButton(boolean visible, View.OnClickListener listener);
}
