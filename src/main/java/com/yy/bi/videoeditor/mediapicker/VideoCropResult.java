package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

/**
 * What the video cropper made: the cut (start, length in ms), the kept rectangle of the source,
 * and the sizes of source and output (srcWeight / outputWeight being the heights).
 */
@SuppressWarnings("serial")
public class VideoCropResult implements Serializable {
    public String srcPath;
    public String outputPath;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public int srcWidth;
    public int srcWeight;
    public int outputWidth;
    public int outputWeight;
    public long startMs;
    public long durationMs;
}
