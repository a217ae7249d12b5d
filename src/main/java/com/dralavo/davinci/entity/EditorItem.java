package com.dralavo.davinci.entity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One picture of the cut-out list: the picked picture (a copy in the segment cache), the mask of
 * the portrait on it and the exported cut-out. The tag names the picture's layer on the editor
 * canvas. The list's trailing "add" entry is {@link #ADD_ITEM}. Items compare by identity.
 */
public class EditorItem {

    public static final int TYPE_SEGMENT = 0;
    public static final int TYPE_ADD = 1;

    // set before ADD_ITEM, whose constructor takes a tag from it
    private static final AtomicInteger NEXT_TAG = new AtomicInteger(1);

    /** The entry at the end of the list that opens the picker. */
    public static final EditorItem ADD_ITEM = new EditorItem(TYPE_ADD);

    private final int type;
    private final String tag;
    private String imagePath;
    private String maskPath;
    private String segmentPath;

    public EditorItem() {
        this(TYPE_SEGMENT);
    }

    private EditorItem(int type) {
        this.type = type;
        this.tag = "segment_" + System.currentTimeMillis() + "_" + NEXT_TAG.getAndIncrement();
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    /** The picture the portrait is cut from. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** PNG mask of the portrait (kept pixels opaque), the size of the decoded picture. */
    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    /** PNG of the cut-out portrait, cropped to its content; null until exported. */
    public String getSegmentPath() {
        return segmentPath;
    }

    public void setSegmentPath(String segmentPath) {
        this.segmentPath = segmentPath;
    }

    @Override
    public String toString() {
        return "EditorItem{type=" + type + ", tag=" + tag + ", imagePath=" + imagePath
                + ", maskPath=" + maskPath + ", segmentPath=" + segmentPath + "}";
    }
}
