package com.yy.bimodule.resourceselector.resource.loader;

import java.io.File;
import java.io.Serializable;

/**
 * A picture or video on the device, as the resource selector lists and returns it.
 */
@SuppressWarnings("serial")
public class LocalResource implements Serializable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public String path;
    // TYPE_IMAGE or TYPE_VIDEO
    public int type;
    // length of a video, ms
    public long durationMs;
    // file size, bytes
    public long length;

    // a picture already on the device, e.g. one chosen before the selector opens
    public static LocalResource createImageTypeLocalResource(File file) {
        LocalResource res = new LocalResource();
        res.path = file.getAbsolutePath();
        res.type = TYPE_IMAGE;
        res.length = file.length();
        return res;
    }

    @Override
    public String toString() {
        return path;
    }
}
