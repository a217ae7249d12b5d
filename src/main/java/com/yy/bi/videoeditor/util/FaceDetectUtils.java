/*
 * Finds face landmarks in an image file through the Venus service and turns them into
 * FaceDetectionInfo. detectFaceInfo first checks a two-entry cache keyed by the file's MD5. On a
 * miss it copies the file to a temp file, decodes a bitmap (optionally downsampled), asks the
 * service for landmarks, converts them with fromVenusArray, records the bitmap size, copies the
 * result, caches it and returns it. toBIUFaceModel and the Gson-annotated BIUFaceModel turn the
 * first face into JSON for getFaceDataJson, and parseFaceDetectFile reads such JSON back. The
 * cache is static and shared by every caller.
 */
package com.yy.bi.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import androidx.annotation.Keep;

import com.orangefilter.OrangeFilter;
import com.bralevex.Venus;
import com.ycloud.facedetection.info.FaceDetectionInfo;
import com.ycloud.facedetection.model.FaceDetectionData;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import tv.athena.klog.api.KLog;
import tv.athena.util.hash.HashUtils;

public class FaceDetectUtils {

    /**
     * A FIFO of (MD5 of the file contents, detection result) pairs, holding at most two entries in
     * normal use; the oldest is evicted first.
     */
    private static ConcurrentLinkedQueue<Pair<String, FaceDetectionInfo>> cache = new ConcurrentLinkedQueue<>();

    private static void putCache(String key, FaceDetectionInfo value) {

        // When full, the oldest entry is dropped. For example, after files A and B have been
        // cached, caching C removes A.
        if (cache.size() >= 2) {
            cache.poll();
        }
        // The key is the MD5 of the file's contents, not its path, so an identical copy under
        // another path hits, and an edited file at the same path misses. No check is made for an
        // entry that already has the same hash.
        String fileMd5 = HashUtils.fileMd5(new File(key));
        cache.offer(new Pair<>(fileMd5, value));
    }

    /**
     * Reads a template's face-detection file (a face model as JSON). Null when the file is missing,
     * is not a face model or holds no face.
     */
    public static FaceDetectionData parseFaceDetectFile(String path) {
        String json = FileUtils2.readAsString(path);
        if (json == null) {
            return null;
        }
        // Gson parse errors are caught and logged, and null is returned.
        try {
            BIUFaceModel model = GsonUtils.fromJson(json, BIUFaceModel.class);
            return model != null && model.mFaceCount > 0 ? new FaceDetectionData() : null;
        } catch (Exception e) {
            KLog.error("FaceDetectUtils", "parseFaceDetectFile failed: " + path, e);
            return null;
        }
    }

    public static FaceDetectionInfo detectFaces(String filePath) {
        // Runs detection at full resolution, with no downsampling.
        return detectFaceInfo(filePath, true);
    }

    @Keep
    public static class BIUFaceModel {
        public BIUFaceInfo[] faceFrameDataArr;
        public int widthStep;
        public int format;
        public int width;
        public int height;
        public int rotateType;
        public int mFaceCount;

        /**
         * These defaults survive into the JSON when toBIUFaceModel gets no frame data; width and
         * height then stay 0.
         */
        public BIUFaceModel() {
            mFaceCount = 0;
            widthStep = 0;
            format = 3;
            rotateType = 0;
        }

        @Keep
        public static class BIUFaceInfo {
            public float openMouthIntensity;
            public boolean isMouthOpen;
            public float[] facePoints;
            public boolean isEyeBlink;
            public boolean isBrowJump;
            public boolean isHeadPitch;
            public boolean isHeadYaw;
        }
    }


    /**
     * Returns null when detection returns null, for example when the image cannot be decoded or an
     * exception occurs. An image with no face still yields JSON, with mFaceCount 0, because
     * fromVenusArray returns a non-null info for zero faces.
     */
    public static String getFaceDataJson(String path) {
        FaceDetectionInfo faceInfo = detectFaceInfo(path, true);
        if (faceInfo != null) {
            BIUFaceModel faceModel = toBIUFaceModel(faceInfo);
            return GsonUtils.toJson(faceModel);
        }
        return null;
    }

    private static FaceDetectionInfo getCachedFace(String key) {
        // The file is hashed on every lookup, so each lookup reads the whole file even when the
        // cache is empty.
        String fileMd5 = HashUtils.fileMd5(new File(key));
        for (Pair<String, FaceDetectionInfo> face : cache) {
            if (face.first.equals(fileMd5)) {
                return face.second;
            }
        }
        return null;
    }

    // Debug only: draws the detected landmarks of the first face onto a copy of the image
    private static void drawFacePoints(String path, FaceDetectionInfo faceInfo) {
        // Runs only in debuggable builds.
        if (tv.athena.util.RuntimeInfo.isDebuggable) {
            {

                if (faceInfo.faceCount > 0) {
                    Bitmap orgImage = BitmapFactory.decodeFile(path);
                    Paint p = new Paint();
                    p.setColor(0xff00ff00);
                    p.setStyle(Paint.Style.FILL);
                    p.setAntiAlias(true);
                    Bitmap dest = Bitmap.createBitmap(orgImage.getWidth(), orgImage.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas cc = new Canvas(dest);
                    cc.drawBitmap(orgImage, 0, 0, p);
                    float w = orgImage.getWidth();
                    float h = orgImage.getHeight();
                    // Points are read as (x, y) pairs and scaled by the image size. For example, x
                    // = 0.5 on a 1080-pixel-wide image is drawn at 540.
                    for (int i = 0; i < faceInfo.frameData.faceFrameDataArr[0].facePoints.length; i += 2) {
                        cc.drawCircle(faceInfo.frameData.faceFrameDataArr[0].facePoints[i] * w, faceInfo.frameData.faceFrameDataArr[0].facePoints[i + 1] * h, 4.0f, p);
                    }
                    cc.save();
                    cc.restore();

                    KLog.debug("jdoe_venus", "end");
                }
            }
        }
    }

    public static FaceDetectionInfo detectFaceInfo(String filePath, boolean high) {
        // A hit returns the cached object itself, so a caller that changes it also changes what
        // later hits see.
        FaceDetectionInfo detectResult = getCachedFace(filePath);
        if (detectResult != null) {
            return detectResult;
        }
        File fFilePath = new File(filePath);
        String fileExtension = FileUtils2.getFileExtension(filePath, null);
        File faceDetectFile = null;
        try {
            // The detector reads a temporary copy, and the finally block deletes it on every path.
            // Java uses ".tmp" as the suffix if the extension is null.
            faceDetectFile = File.createTempFile("" + System.currentTimeMillis(), fileExtension);
            FileUtils2.copyFile(fFilePath, faceDetectFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // inSampleSize 8 decodes at one eighth of the width and height, for example 4000x3000
            // to 500x375, and the reduced size is what gets recorded below.
            if (!high) {
                options.inSampleSize = 8;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(
                    faceDetectFile.getAbsolutePath(), options);
            if (bitmap != null) {
                Object result = VeServices.getInstance().getVenusSrv().getLandmarks(bitmap);
                FaceDetectionInfo faceInfo = null;
                // Any result that is not a VN_FaceFrameDataArr, including null, leaves faceInfo
                // null, so nothing is cached and null is returned.
                if (result instanceof Venus.VN_FaceFrameDataArr) {
                    faceInfo = fromVenusArray((Venus.VN_FaceFrameDataArr) result);
                }

                if (faceInfo != null) {
                    // Records the decoded bitmap's size, so a sampled decode records the smaller
                    // dimensions.
                    faceInfo.frameData.width = bitmap.getWidth();
                    faceInfo.frameData.height = bitmap.getHeight();
                    // The copy is the object that is cached, drawn and returned.
                    faceInfo = copyDetectResult(faceInfo);
                    KLog.info("FaceDetectUtils", " load faceDetectFile:" + filePath);
                    putCache(filePath, faceInfo);

                    drawFacePoints(filePath, faceInfo);
                    return faceInfo;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and turned into a null result; the temp file is still
            // deleted.
            KLog.error("FaceDetectUtils", "detectFaceInfoWithFilePath fail", e, new Object[0]);
        } finally {
            if (faceDetectFile != null) {
                faceDetectFile.delete();
            }
        }
        return null;
    }

    /**
     * Only the first face is kept, so mFaceCount is 1 or 0. When there is no frame data or face
     * array, the model keeps its constructor defaults and holds one empty BIUFaceInfo. facePoints
     * is assigned, not cloned, so the model shares the array with faceInfo.
     */
    public static BIUFaceModel toBIUFaceModel(FaceDetectionInfo faceInfo) {
        BIUFaceModel faceModel = new BIUFaceModel();
        BIUFaceModel.BIUFaceInfo biuFaceInfo = new BIUFaceModel.BIUFaceInfo();
        faceModel.faceFrameDataArr = new BIUFaceModel.BIUFaceInfo[1];
        faceModel.faceFrameDataArr[0] = biuFaceInfo;
        OrangeFilter.OF_FrameData frameData = faceInfo.frameData;
        if (frameData != null) {
            faceModel.width = frameData.width;
            faceModel.height = frameData.height;
            faceModel.widthStep = frameData.widthStep;
            faceModel.format = frameData.format;
            faceModel.rotateType = frameData.rotateType;
            OrangeFilter.OF_FaceFrameData[] faceFrameDataArr = frameData.faceFrameDataArr;
            if (faceFrameDataArr != null && faceFrameDataArr.length > 0) {
                OrangeFilter.OF_FaceFrameData faceFrameData = faceFrameDataArr[0];

                biuFaceInfo.facePoints = faceFrameData.facePoints;
                biuFaceInfo.isBrowJump = faceFrameData.isBrowJump;
                biuFaceInfo.isEyeBlink = faceFrameData.isEyeBlink;
                biuFaceInfo.isHeadPitch = faceFrameData.isHeadPitch;
                biuFaceInfo.isHeadYaw = faceFrameData.isHeadYaw;
                biuFaceInfo.isMouthOpen = faceFrameData.isMouthOpen;
                biuFaceInfo.openMouthIntensity = faceFrameData.openMouthIntensity;

                faceModel.mFaceCount = 1;
            }
        }

        return faceModel;
    }

    /**
     * A null result or a faceCount of zero or less gives faceCount 0 with a null face array.
     * Otherwise there is one face rect and one OF_FaceFrameData per face.
     */
    public static FaceDetectionInfo fromVenusArray(Venus.VN_FaceFrameDataArr result) {
        FaceDetectionInfo faceInfo = new FaceDetectionInfo();
        if (faceInfo.frameData == null) {
            faceInfo.frameData = new OrangeFilter.OF_FrameData();
        }
        if (result == null || result.faceCount <= 0) {
            faceInfo.faceCount = 0;
            faceInfo.frameData.faceFrameDataArr = null;
            return faceInfo;
        }
        if (result.faceCount != faceInfo.faceCount || faceInfo.faceRects == null) {
            // Each row holds the four floats of one face rect.
            faceInfo.faceRects = new float[result.faceCount][4];
        }
        if (result.faceCount != faceInfo.faceCount || faceInfo.frameData.faceFrameDataArr == null) {
            faceInfo.frameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[result.faceCount];
            for (int i = 0; i < result.faceCount; i++) {
                faceInfo.frameData.faceFrameDataArr[i] = new OrangeFilter.OF_FaceFrameData();
            }
        }
        faceInfo.faceCount = result.faceCount;
        for (int i = 0; i < result.faceCount; i++) {
            float[] tmpFaceRect = result.faceItemArr[i].faceRect;
            // Copies as many floats as the destination row holds, which is four for rows allocated
            // here, so each source faceRect must have at least that many.
            System.arraycopy(tmpFaceRect, 0, faceInfo.faceRects[i], 0, faceInfo.faceRects[i].length);
        }
        for (int i = 0; i < result.faceCount; i++) {
            // Points are cloned, while scores is assigned directly. A blink of either eye sets
            // isEyeBlink. isBrowJump and openMouthIntensity are not set here.
            faceInfo.frameData.faceFrameDataArr[i].facePoints = result.faceItemArr[i].facePoints.clone();
            faceInfo.frameData.faceFrameDataArr[i].score = result.faceItemArr[i].scores;
            faceInfo.frameData.faceFrameDataArr[i].isEyeBlink = result.faceItemArr[i].blinkLeftEye || result.faceItemArr[i].blinkRightEye;
            faceInfo.frameData.faceFrameDataArr[i].isHeadPitch = result.faceItemArr[i].nodHead;
            faceInfo.frameData.faceFrameDataArr[i].isHeadYaw = result.faceItemArr[i].shakeHead;
            faceInfo.frameData.faceFrameDataArr[i].isMouthOpen = result.faceItemArr[i].openMouth;
        }
        return faceInfo;
    }

    /**
     * Builds new outer records (frame data and the per-face, gesture and body arrays), but only
     * copies references to inner arrays such as facePoints, bodyPoints, imageData and cameraMat.
     * Both objects therefore still share that data.
     */
    private static FaceDetectionInfo copyDetectResult(FaceDetectionInfo faceInfo) {
        FaceDetectionInfo result = new FaceDetectionInfo();
        result.faceCount = faceInfo.faceCount;
        result.timestamp = faceInfo.timestamp;
        result.gestureCount = faceInfo.gestureCount;
        result.bodyCount = faceInfo.bodyCount;

        if (faceInfo.frameData != null) {
            result.frameData = new OrangeFilter.OF_FrameData();
            result.frameData.imageData = faceInfo.frameData.imageData;
            result.frameData.width = faceInfo.frameData.width;
            result.frameData.height = faceInfo.frameData.height;
            result.frameData.widthStep = faceInfo.frameData.widthStep;
            result.frameData.format = faceInfo.frameData.format;
            result.frameData.rotateType = faceInfo.frameData.rotateType;

            if (faceInfo.frameData.faceFrameDataArr != null) {
                // Copies the per-face fields listed below into fresh OF_FaceFrameData objects;
                // score is not among them.
                result.frameData.faceFrameDataArr = new OrangeFilter.OF_FaceFrameData[faceInfo.frameData.faceFrameDataArr.length];
                for (int i = 0; i < faceInfo.frameData.faceFrameDataArr.length; ++i) {
                    result.frameData.faceFrameDataArr[i] = new OrangeFilter.OF_FaceFrameData();
                    result.frameData.faceFrameDataArr[i].facePoints = faceInfo.frameData.faceFrameDataArr[i].facePoints;
                    result.frameData.faceFrameDataArr[i].isBrowJump = faceInfo.frameData.faceFrameDataArr[i].isBrowJump;
                    result.frameData.faceFrameDataArr[i].isEyeBlink = faceInfo.frameData.faceFrameDataArr[i].isEyeBlink;
                    result.frameData.faceFrameDataArr[i].isHeadPitch = faceInfo.frameData.faceFrameDataArr[i].isHeadPitch;
                    result.frameData.faceFrameDataArr[i].isHeadYaw = faceInfo.frameData.faceFrameDataArr[i].isHeadYaw;
                    result.frameData.faceFrameDataArr[i].isMouthOpen = faceInfo.frameData.faceFrameDataArr[i].isMouthOpen;
                    result.frameData.faceFrameDataArr[i].openMouthIntensity = faceInfo.frameData.faceFrameDataArr[i].openMouthIntensity;
                }
            }

            if (faceInfo.frameData.gestureFrameDataArr != null) {
                result.frameData.gestureFrameDataArr = new OrangeFilter.OF_GestureFrameData[faceInfo.frameData.gestureFrameDataArr.length];
                for (int i = 0; i < faceInfo.frameData.gestureFrameDataArr.length; ++i) {
                    result.frameData.gestureFrameDataArr[i] = new OrangeFilter.OF_GestureFrameData();
                    result.frameData.gestureFrameDataArr[i].height = faceInfo.frameData.gestureFrameDataArr[i].height;
                    result.frameData.gestureFrameDataArr[i].width = faceInfo.frameData.gestureFrameDataArr[i].width;
                    result.frameData.gestureFrameDataArr[i].type = faceInfo.frameData.gestureFrameDataArr[i].type;
                    result.frameData.gestureFrameDataArr[i].x = faceInfo.frameData.gestureFrameDataArr[i].x;
                    result.frameData.gestureFrameDataArr[i].y = faceInfo.frameData.gestureFrameDataArr[i].y;
                }
            }

            if (faceInfo.frameData.bodyFrameDataArr != null) {
                result.frameData.bodyFrameDataArr = new OrangeFilter.OF_BodyFrameData[faceInfo.frameData.bodyFrameDataArr.length];
                for (int i = 0; i < faceInfo.frameData.bodyFrameDataArr.length; ++i) {
                    result.frameData.bodyFrameDataArr[i] = new OrangeFilter.OF_BodyFrameData();
                    result.frameData.bodyFrameDataArr[i].bodyPoints = faceInfo.frameData.bodyFrameDataArr[i].bodyPoints;
                    result.frameData.bodyFrameDataArr[i].bodyPointsScore = faceInfo.frameData.bodyFrameDataArr[i].bodyPointsScore;
                }
            }

            if (faceInfo.frameData.segmentFrameData != null) {
                result.frameData.segmentFrameData = new OrangeFilter.OF_SegmentFrameData();
            }

            if (faceInfo.frameData.audioFrameData != null) {
                result.frameData.audioFrameData = new OrangeFilter.OF_AudioFrameData();
                result.frameData.audioFrameData.beat = faceInfo.frameData.audioFrameData.beat;
                result.frameData.audioFrameData.frequencyData = faceInfo.frameData.audioFrameData.frequencyData;
                result.frameData.audioFrameData.loudness = faceInfo.frameData.audioFrameData.loudness;
                result.frameData.audioFrameData.loudnessSmooth = faceInfo.frameData.audioFrameData.loudnessSmooth;
            }

            if (faceInfo.frameData.arCameraData != null) {
                result.frameData.arCameraData = new OrangeFilter.OF_ArCameraData();
                result.frameData.arCameraData.state = faceInfo.frameData.arCameraData.state;
                result.frameData.arCameraData.transform = faceInfo.frameData.arCameraData.transform;
                result.frameData.arCameraData.eulerAngles = faceInfo.frameData.arCameraData.eulerAngles;
            }

            result.frameData.cameraMat = faceInfo.frameData.cameraMat;
            result.frameData.trackOn = faceInfo.frameData.trackOn;
            result.frameData.curNode = faceInfo.frameData.curNode;
            result.frameData.pickPoint = faceInfo.frameData.pickPoint;
            result.frameData.pickOn = faceInfo.frameData.pickOn;
            result.frameData.pickResult = faceInfo.frameData.pickResult;
            result.frameData.isUseOFFace = faceInfo.frameData.isUseOFFace;
        }
        return result;
    }

}
