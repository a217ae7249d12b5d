// Stand-in for the YY video SDK (not served): hears whether a face is seen (never, as there is no camera here).
package com.ycloud.facedetection;

public interface IFaceDetectionListener {
    void onFaceStatus(int status);
}
