package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;

/**
 * One slot of a multi_image or multi_video input: the target file and how a picked image or video
 * is fitted to it. Zero sizes and lengths mean the owning InputBean's values.
 */
@SuppressWarnings({"serial", "unused"})
public class InputMultiBean implements Serializable {
    public String path;
    public int width;
    public int height;
    public boolean autoScaleFit;
    public String autoScaleType;
    public boolean needFace;
    public String mask;
    public int maxLength;
    public int aspectRatioType;
    // picture shown in an empty slot, relative to the template directory
    public String sticker;

    public InputMultiBean(String path, int width, int height, boolean autoScaleFit, String autoScaleType,
                          boolean needFace, String mask, int maxLength, int aspectRatioType) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.autoScaleFit = autoScaleFit;
        this.autoScaleType = autoScaleType;
        this.needFace = needFace;
        this.mask = mask;
        this.maxLength = maxLength;
        this.aspectRatioType = aspectRatioType;
    }
}
