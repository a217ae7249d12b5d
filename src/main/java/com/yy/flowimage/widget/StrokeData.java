package com.yy.flowimage.widget;

/**
 * Arrow recorded for replay. strokeId holds the value returned by addAnimate.
 */
class StrokeData {
    int strokeId;
    float startX;
    float startY;
    float endX;
    float endY;

    public StrokeData(int strokeId, float startX, float startY, float endX, float endY) {
        this.strokeId = strokeId;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
