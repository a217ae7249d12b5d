package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;

/**
 * The template's video output (the material's video_output): the output kind handed to the
 * watermark service and the bit rate of the export.
 */
@SuppressWarnings({"serial", "unused"})
public class VideoOutputBean implements Serializable {
    public String type;
    public int bps;
}
