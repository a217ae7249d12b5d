// Stand-in for the YY video SDK (not served): face data read from a face-detection file and handed to an effect as a setting.
package com.ycloud.facedetection.model;

public class FaceDetectionData {
}
