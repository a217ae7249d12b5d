package com.duowan.bi.biz.faceclip;

/**
 * Keys of the path sets in a ResultPathInfo.
 */
public final class PathKeys {
    /** The picture as cropped. */
    public static final String ORIGINAL_SET = "original_set";
    /** The face for a face object: a gray copy beside the colour crop. */
    public static final String GRAY_SET = "gray_set";

    private PathKeys() {
    }
}
