// Stand-in for the YY video SDK (not served): effect setting keys.
package com.ycloud.gpuimagefilter.utils;

public final class FilterParamKeys {
    public static final String START_TIME = "startTime";
    public static final String INPUT_RESOURCES = "inputResources";
    public static final String FACE_DETECTION_DATA = "faceDetectionData";

    private FilterParamKeys() {
    }
}
