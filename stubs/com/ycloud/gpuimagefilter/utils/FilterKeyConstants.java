// Stand-in for the YY video SDK (not served): filter setting keys.
package com.ycloud.gpuimagefilter.utils;

public final class FilterKeyConstants {
    public static final String KEY_FILTER_MESSAGE = "filterMessage";

    private FilterKeyConstants() {
    }
}
