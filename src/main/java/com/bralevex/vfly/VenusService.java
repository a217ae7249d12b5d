package com.bralevex.vfly;

import android.graphics.Bitmap;

import tv.athena.annotation.ProguardKeepClass;

/**
 * Face detection and segmentation on the Venus engine, with the models VenusResourceService has
 * loaded. A method whose model is missing answers null (or false, or an error VenusRes).
 */
@ProguardKeepClass
public interface VenusService {

    /**
     * The outcome of an operation that can fail for a reason worth telling: code 0 and the bitmap
     * on success, otherwise a negative code and a message.
     */
    class VenusRes {
        public final int code;
        public final String msg;
        public final Bitmap bitmap;

        public VenusRes(int code, String msg) {
            this(code, msg, null);
        }

        public VenusRes(int code, String msg, Bitmap bitmap) {
            this.code = code;
            this.msg = msg;
            this.bitmap = bitmap;
        }
    }

    /** Detects the faces of the picture at path and writes them to the given files. */
    boolean detectFaceData(String path, String... outFiles);

    boolean detectFaceAndSaveLandmark(String facePath, String outputPath);

    Object getLandmarks(Bitmap bitmap);

    VenusRes fetchCartoon(Bitmap bitmap);

    Bitmap fetchCatDogMask(Bitmap bitmap, boolean isCutout);

    Bitmap fetchClothes(Bitmap bitmap);

    Bitmap fetchClothes(Bitmap bitmap, boolean isCutout);

    Bitmap fetchComic(Bitmap bitmap);

    Bitmap fetchHair(Bitmap bitmap);

    Bitmap fetchHair(Bitmap bitmap, boolean isCutout);

    Bitmap fetchHead(Bitmap bitmap);

    Bitmap fetchHeadForAlphaMask(Bitmap bitmap, int minAlpha);

    Bitmap fetchSegmentForAlphaMask(Bitmap bitmap, int minAlpha);

    Bitmap fetchSegmentMask(Bitmap bitmap, boolean isCutout);

    Bitmap fetchSky(Bitmap bitmap);

    Bitmap fetchSky(Bitmap bitmap, boolean isCutout);

    Bitmap removeBackground(Bitmap bitmap);

    boolean initVenusFaceDetectForVideo();
}
