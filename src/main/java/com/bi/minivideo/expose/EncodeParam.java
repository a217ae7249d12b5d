package com.bi.minivideo.expose;

/**
 * Encoder settings from the app config ("sdk_encode_param"): frames per second and kbps.
 */
public class EncodeParam {
    public int frameRate = 22;
    public int bitRate = 2500;
}
