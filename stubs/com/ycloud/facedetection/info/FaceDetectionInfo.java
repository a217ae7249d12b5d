// Stand-in for the YY video SDK (not served): the faces found in one frame, with the frame data the effects read.
package com.ycloud.facedetection.info;

import com.orangefilter.OrangeFilter;

public class FaceDetectionInfo {
    public OrangeFilter.OF_FrameData frameData;
    public int faceCount;
    /** One {left, top, right, bottom} box a face. */
    public float[][] faceRects;
    public long timestamp;
    public int gestureCount;
    public int bodyCount;
}
