package com.duowan.bi.biz.faceclip;

/**
 * Labels of the paths inside one set of a ResultPathInfo.
 */
public final class PathLabels {
    public static final String ORIGINAL = "original";
    public static final String GRAY = "gray";

    private PathLabels() {
    }
}
