// Replacement for BubbleView (com.cpiz.android.bubbleview, not served), written from its callers: a view drawn as a speech bubble with an arrow.
package com.cpiz.android.bubbleview;

public interface BubbleStyle {

    /** The side the arrow points to. */
    enum ArrowDirection {
        Left, Up, Right, Down
    }

    void setArrowDirection(ArrowDirection direction);
}
