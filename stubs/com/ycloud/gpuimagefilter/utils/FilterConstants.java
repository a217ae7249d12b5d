// Stand-in for the YY video SDK (not served): filter setting keys.
package com.ycloud.gpuimagefilter.utils;

public final class FilterConstants {
    public static final int OF_PARAM_MAP = 1;

    private FilterConstants() {
    }
}
