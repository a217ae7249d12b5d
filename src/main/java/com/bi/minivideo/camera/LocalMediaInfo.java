package com.bi.minivideo.camera;

/**
 * A picture or video of the device's media store.
 */
public class LocalMediaInfo {
    public long id;
    public String path;
    /**
     * 1 picture, 2 video.
     */
    public int type;
    /**
     * Milliseconds; 0 for pictures.
     */
    public long duration;
    public long dateModified;
    public int width;
    public int height;
    public String mimeType;
    /**
     * What the grid shows for it (the file itself for a picture).
     */
    public String thumb;
    /**
     * Length shown in the grid (ms).
     */
    public long time;
    /**
     * Chosen in the grid.
     */
    public boolean select;
}
