// Stand-in for the OrangeFilter effect SDK (not served): the frame data holders the app fills and reads (faces, gestures, bodies, audio, AR camera).
package com.orangefilter;

/**
 * Plain public fields in nested classes with no methods or checks hold one frame's data; the
 * private constructor stops OrangeFilter itself being created, and unset arrays and objects stay
 * null.
 */
public final class OrangeFilter {
    private OrangeFilter() {
    }

    /** What is known of one frame. */
    public static class OF_FrameData {
        public byte[] imageData;
        public int width;
        public int height;
        public int widthStep;
        public int format;
        public int rotateType;
        public OF_FaceFrameData[] faceFrameDataArr;
        public OF_GestureFrameData[] gestureFrameDataArr;
        public OF_BodyFrameData[] bodyFrameDataArr;
        public OF_SegmentFrameData segmentFrameData;
        public OF_AudioFrameData audioFrameData;
        public OF_ArCameraData arCameraData;
        public float[] cameraMat;
        public boolean trackOn;
        public int curNode;
        public float[] pickPoint;
        public boolean pickOn;
        public boolean pickResult;
        public boolean isUseOFFace;
    }

    public static class OF_FaceFrameData {
        public float[] facePoints;
        public float[] score;
        public boolean isBrowJump;
        public boolean isEyeBlink;
        public boolean isHeadPitch;
        public boolean isHeadYaw;
        public boolean isMouthOpen;
        public float openMouthIntensity;
    }

    public static class OF_GestureFrameData {
        public float x;
        public float y;
        public float width;
        public float height;
        public int type;
    }

    public static class OF_BodyFrameData {
        public float[] bodyPoints;
        public float[] bodyPointsScore;
    }

    public static class OF_SegmentFrameData {
    }

    public static class OF_AudioFrameData {
        public float beat;
        public float[] frequencyData;
        public float loudness;
        public float loudnessSmooth;
    }

    public static class OF_ArCameraData {
        public int state;
        public float[] transform;
        public float[] eulerAngles;
    }
}
