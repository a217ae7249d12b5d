package com.midaza.venus.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralevex.Venus;
import com.ycloud.facedetection.info.FaceDetectionInfo;
import com.yy.bi.videoeditor.util.FaceDetectUtils;
import com.yy.bi.videoeditor.util.GsonUtils;
import com.yy.bi.videoeditor.utils.FileUtils2;

/**
 * Finds the face of a picture with the Venus face models and writes what it found (the face
 * model JSON the effects read) to a file.
 */
public class FaceDetectHelper {

    private static volatile String outputFile;

    /**
     * Where detectFace writes the face data.
     */
    public static void setOutputFile(String path) {
        outputFile = path;
    }

    /**
     * True when the picture has a face; with save, its data then goes to the output file.
     */
    public static boolean detectFace(String[] models, String imagePath, boolean save) {
        FaceDetectionInfo info = detect(models, imagePath);
        if (info == null || info.faceCount <= 0) {
            return false;
        }
        String out = outputFile;
        if (save && out != null) {
            return write(info, out);
        }
        return true;
    }

    /**
     * Writes the face data of the picture at facePath to outputPath; false when it has no face.
     */
    public static boolean saveLandmark(String[] models, String facePath, String outputPath) {
        FaceDetectionInfo info = detect(models, facePath);
        return info != null && info.faceCount > 0 && write(info, outputPath);
    }

    /**
     * The faces of the bitmap (a FaceDetectionInfo).
     */
    public static Object detectLandmarks(String[] models, Bitmap bitmap) {
        Venus.VN_FaceFrameDataArr faces = new Venus.VN_FaceFrameDataArr();
        VenusUtils2.detectFaces(models, faces, bitmap.getWidth(), bitmap.getHeight(), BitmapPixelUtils.getDetectData(bitmap));
        return FaceDetectUtils.fromVenusArray(faces);
    }

    private static FaceDetectionInfo detect(String[] models, String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        try {
            return (FaceDetectionInfo) detectLandmarks(models, bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    private static boolean write(FaceDetectionInfo info, String path) {
        FileUtils2.prepareFile(path);
        return FileUtils2.writeString(path, GsonUtils.toJson(FaceDetectUtils.toBIUFaceModel(info)));
    }
}
