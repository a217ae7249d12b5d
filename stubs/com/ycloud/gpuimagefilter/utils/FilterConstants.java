// Stand-in for the YY video SDK (not served): filter setting keys.
package com.ycloud.gpuimagefilter.utils;

public final class FilterConstants {
    public static final String OF_PARAM_MAP = "ofParamMap";

    private FilterConstants() {
    }
}
