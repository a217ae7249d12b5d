// Stand-in for the YY video SDK (not served): filter setting keys.
package com.ycloud.gpuimagefilter.utils;

public final class FilterKeyConstants {
    public static final int KEY_FILTER_MESSAGE = 100;

    private FilterKeyConstants() {
    }
}
