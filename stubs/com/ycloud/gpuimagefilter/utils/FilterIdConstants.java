// Stand-in for the YY video SDK (not served): filter id constants.
package com.ycloud.gpuimagefilter.utils;

public final class FilterIdConstants {
    public static final int INVALID_FILTER_ID = -1;

    private FilterIdConstants() {
    }
}
