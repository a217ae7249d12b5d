package com.bi.minivideo.camera;

/**
 * An official (app supplied) resource kept on the device: its id, file and version.
 */
public class OfficialResourceInfo {
    public String id;
    public String path;
    public int version;
}
