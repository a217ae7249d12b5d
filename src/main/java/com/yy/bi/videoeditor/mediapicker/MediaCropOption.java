package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

/**
 * How a picked picture or video is fitted to one slot of a multi input: aspect ratio, output
 * size, the slot's mask, the longest video (ms), and the output format of a picture (1 png,
 * 2 jpg).
 */
@SuppressWarnings("serial")
public class MediaCropOption implements Serializable {
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;
    public int outputFormat;
    public String maskFilePath;
    public int maxLength;
    public int aspectRatioType;
}
