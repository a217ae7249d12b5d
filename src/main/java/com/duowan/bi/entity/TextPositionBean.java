package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * Where a text goes on a template picture (pixels), its colours and rotation.
 */
public class TextPositionBean implements Serializable {
    public int leftTopX;
    public int leftTopY;
    public int rightBottomX;
    public int rightBottomY;
    public String text;
    public String color;
    public String bgColor;
    public float angle;

    public TextPositionBean() {
    }

    public TextPositionBean(TextPositionBean other) {
        leftTopX = other.leftTopX;
        leftTopY = other.leftTopY;
        rightBottomX = other.rightBottomX;
        rightBottomY = other.rightBottomY;
        text = other.text;
        color = other.color;
        bgColor = other.bgColor;
        angle = other.angle;
    }

    /**
     * A text box in the place of a face.
     */
    public TextPositionBean(FacePositionBean face, String text) {
        leftTopX = face.leftTopX;
        leftTopY = face.leftTopY;
        rightBottomX = face.rightBottomX;
        rightBottomY = face.rightBottomY;
        color = face.color;
        angle = face.angle;
        this.text = text;
    }
}
