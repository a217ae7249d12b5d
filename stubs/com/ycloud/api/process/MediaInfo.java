// Stand-in for the YY video SDK (not served): facts of a media file as MediaProbe reads them (0 or empty where unknown).
package com.ycloud.api.process;

public class MediaInfo {
    public String filename;
    public String formatName = "";
    /** In seconds. */
    public double duration;
    public long size;
    public int bitRate;
    public int streamCount;
    public String videoCodec = "";
    public int width;
    public int height;
    public double frameRate;
    public int videoBitRate;
    public int totalFrame;
    public int rotation;
    public String audioCodecName = "";
    public int sampleRate;
    public int channels;
    public int audioBitRate;
}
