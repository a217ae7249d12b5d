// Stand-in for the Venus face and segmentation model SDK (not served): no model runs here; faces: none found, masks: empty (all 0) of the frame's size, comic/cartoon styles: the input pixels unchanged.
package com.bralevex;

import java.util.concurrent.atomic.AtomicInteger;

public final class Venus {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private Venus() {
    }

    /** The faces found in a frame. */
    public static class VN_FaceFrameDataArr {
        public int faceCount;
        public VN_FaceFrameData[] faceItemArr;
    }

    /** One face: its box, landmark points (x,y pairs) and what it does. */
    public static class VN_FaceFrameData {
        public float[] faceRect;
        public float[] facePoints;
        public float[] scores;
        public boolean blinkLeftEye;
        public boolean blinkRightEye;
        public boolean nodHead;
        public boolean shakeHead;
        public boolean openMouth;
    }

    /** A model's output image: bytes, width and height. */
    public static class VN_ImageData {
        public byte[] data;
        public int width;
        public int height;
    }

    /** A handle (> 0) for the model files, -1 without files. */
    private static int create(String[] modelFiles) {
        return modelFiles == null || modelFiles.length == 0 ? -1 : NEXT_ID.getAndIncrement();
    }

    /** An empty one-byte-a-pixel mask of the frame's size: nothing segmented. */
    private static int emptyMask(int id, int width, int height, byte[] frame, VN_ImageData out) {
        if (id <= 0 || frame == null || width <= 0 || height <= 0 || out == null) {
            return -1;
        }
        out.width = width;
        out.height = height;
        out.data = new byte[width * height];
        return 0;
    }

    /** The input pixels again, with outBytes bytes a pixel (RGB or RGBA; alpha 255 where the input has none). */
    private static int samePixels(int id, int width, int height, byte[] frame, VN_ImageData out, int outBytes) {
        if (id <= 0 || frame == null || width <= 0 || height <= 0 || out == null) {
            return -1;
        }
        int pixels = width * height;
        int inBytes = frame.length / pixels;
        byte[] data = new byte[pixels * outBytes];
        for (int i = 0; i < pixels; i++) {
            for (int c = 0; c < outBytes; c++) {
                data[i * outBytes + c] = c < inBytes ? frame[i * inBytes + c] : (byte) 255;
            }
        }
        out.width = width;
        out.height = height;
        out.data = data;
        return 0;
    }

    public static int createFaceCpu(String[] modelFiles, int maxFaces) {
        return create(modelFiles);
    }

    public static int applyFaceCpu2(int id, int format, long timestamp, int width, int height, byte[] frame,
                                    VN_FaceFrameDataArr faces) {
        faces.faceCount = 0;
        faces.faceItemArr = new VN_FaceFrameData[0];
        return id > 0 ? 0 : -1;
    }

    public static void processFaceResult(VN_FaceFrameDataArr faces, boolean mirror, int rotation) {
    }

    public static void destroyFaceCpu(int id) {
    }

    public static int createSegmentV2Cpu(String[] modelFiles) {
        return create(modelFiles);
    }

    public static int applySegmentV2Cpu(int id, int format, long timestamp, int width, int height, byte[] frame,
                                        VN_ImageData out, int rotation) {
        return emptyMask(id, width, height, frame, out);
    }

    public static void destroySegmentV2Cpu(int id) {
    }

    public static int createHeadSegmentCpu(String[] modelFiles) {
        return create(modelFiles);
    }

    public static int applyHeadSegmentCpu(int id, int format, long timestamp, int width, int height, byte[] frame,
                                          VN_ImageData out, int rotation) {
        return emptyMask(id, width, height, frame, out);
    }

    public static void destroyHeadSegmentCpu(int id) {
    }

    public static int createHairSegmentCpu(String[] modelFiles) {
        return create(modelFiles);
    }

    public static int applyHairSegmentCpu(int id, int format, long timestamp, int width, int height, byte[] frame,
                                          VN_ImageData out, int rotation) {
        return emptyMask(id, width, height, frame, out);
    }

    public static void destroyHairSegmentCpu(int id) {
    }

    public static int createSkySegmentCpu(String[] modelFiles) {
        return create(modelFiles);
    }

    public static int applySkySegmentCpu(int id, int format, long timestamp, int width, int height, byte[] frame,
                                         VN_ImageData out, int rotation) {
        return emptyMask(id, width, height, frame, out);
    }

    public static void destroySkySegmentCpu(int id) {
    }

    public static int createClothesSegmentCpu(String[] modelFiles) {
        return create(modelFiles);
    }

    public static int applyClothesSegmentCpu(int id, int format, long timestamp, int width, int height, byte[] frame,
                                             VN_ImageData out, int rotation) {
        return emptyMask(id, width, height, frame, out);
    }

    public static void destroyClothesSegmentCpu(int id) {
    }

    public static int createAnimalSegmentCpu(String[] modelFiles) {
        return create(modelFiles);
    }

    public static int applyAnimalSegmentCpu(int id, int format, long timestamp, int width, int height, byte[] frame,
                                            VN_ImageData out, boolean mirror, int rotation) {
        return emptyMask(id, width, height, frame, out);
    }

    public static void destroyAnimalSegmentCpu(int id) {
    }

    public static int createComicCpu(String[] modelFiles) {
        return create(modelFiles);
    }

    /** The output is RGB, three bytes a pixel. */
    public static int applyComicCpu2(int id, int format, long timestamp, int width, int height, byte[] frame,
                                     VN_ImageData out, boolean mirror, int rotation) {
        return samePixels(id, width, height, frame, out, 3);
    }

    public static void destroyComic(int id) {
    }

    public static int createCartoonCpu(String[] modelFiles) {
        return create(modelFiles);
    }

    /** The output is RGBA, four bytes a pixel. */
    public static int applyCartoonCpu2(int id, int format, long timestamp, int width, int height, byte[] frame,
                                       VN_FaceFrameDataArr faces, VN_ImageData out, boolean mirror, int rotation) {
        return samePixels(id, width, height, frame, out, 4);
    }

    public static void destroyCartoon(int id) {
    }
}
