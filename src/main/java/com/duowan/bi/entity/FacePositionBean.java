package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * Where a face goes on a template picture (pixels), its colour and rotation; layer 1 is drawn over the template.
 */
public class FacePositionBean implements Serializable {
    public int leftTopX;
    public int leftTopY;
    public int rightBottomX;
    public int rightBottomY;
    public String color;
    public float angle;
    public int layer;
}
