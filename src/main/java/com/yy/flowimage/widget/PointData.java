/*
 * Holds an anchor's processor id and its x and y position.
 */
package com.yy.flowimage.widget;

class PointData {
    int pointId;
    float x;
    float y;

    public PointData() {
    }

    public PointData(int pointId, float x, float y) {
        this.pointId = pointId;
        this.x = x;
        this.y = y;
    }
}
