package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A sequence_frame input: a picked video (cropped to minVideoLen..maxVideoLen ms) is cut into one
 * frame per entry of framePathList. venus names the segmentation each frame also gets a mask
 * from; -1 means none.
 */
@SuppressWarnings({"serial", "unused"})
public class SequenceFrameCfg implements Serializable {
    public List<String> framePathList;
    public long minVideoLen;
    public long maxVideoLen;
    public int venus = -1;
}
