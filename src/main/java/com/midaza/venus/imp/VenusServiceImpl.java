/*
 * Runs image analysis jobs (face detection, landmarks, cartoon and comic styling, and mask or
 * cut-out for cat/dog, clothes, hair, head, sky and general segments) behind the VenusService
 * interface, registered through ServiceRegister so other code can obtain it as that service. Most
 * operations first fetch model paths for a fixed key through getLoadedModels, which asks a
 * VenusResourceService looked up at call time, and treat a null or empty list as failure. Bitmap
 * operations pass the width, height and pixel data to VenusUtils2 to get a mask, then may turn it
 * into a brightness mask and cut the input out with it. Errors are caught, printed and reported as
 * false or null, except in fetchCartoon, which returns a code and message. The class keeps no
 * instance state between calls.
 */
package com.midaza.venus.imp;

import android.graphics.Bitmap;

import com.bralevex.Venus;
import com.bralevex.vfly.VenusResourceService;
import com.bralevex.vfly.VenusService;
import com.midaza.venus.resource.BitmapPixelUtils;
import com.midaza.venus.resource.FaceDetectHelper;
import com.midaza.venus.resource.VenusUtils2;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = VenusService.class)
public class VenusServiceImpl implements VenusService {

    private static final String TAG = "VenusService";


    /**
     * Detects faces in the file at repeatPath with the "venus" models and returns
     * FaceDetectHelper's result, or false if the models are missing or anything throws.
     */
    @Override
    public boolean detectFaceData(String repeatPath ,String... outfiles) {
        tv.athena.klog.api.KLog.info(TAG, "detectFaceData invoke.");
        boolean res = false;
        try {
        String[] models = getLoadedModels("venus");
        if(models == null || models.length <= 0){
            // Throwing here sends the missing-model case through the same catch as helper
            // failures, so the caller gets false rather than an exception.
            throw new Exception("detectFaceData() init model failed");
        }
            // Only the first entry of outfiles is used, and it is set as the helper's output file
            // before detectFace runs. With no outfiles, no output file is set by this call.
            if(outfiles != null && outfiles.length > 0){
                FaceDetectHelper.setOutputFile(outfiles[0]);
            }

            res =  FaceDetectHelper.detectFace(models, repeatPath, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Uses the same "venus" models as detectFaceData and returns whatever saveLandmark reports for
     * facePath and outputPath. It returns false when the models are absent or the helper throws.
     */
    @Override
    public boolean detectFaceAndSaveLandmark(String facePath,String outputPath) {
        tv.athena.klog.api.KLog.info(TAG, "detectFaceData invoke.");
        boolean res = false;
        try {
            String[] models = getLoadedModels("venus");
            if(models == null || models.length <= 0){
                throw new Exception("detectFaceData() init model failed");
            }

            res =  FaceDetectHelper.saveLandmark(models, facePath, outputPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns detectLandmarks' result as a plain Object. landMarkdataObjData is never reassigned,
     * so the only path that reaches the final return, after a missing-model or other exception,
     * yields null.
     */
    @Override
    public Object getLandmarks(Bitmap bitmap) {
        tv.athena.klog.api.KLog.info(TAG, "getLandmarks invoke.");
        Object landMarkdataObjData = null;
        try {
            // 检测人脸特征点

            String[] models = getLoadedModels("venus");
            if(models == null || models.length <= 0){
                throw new Exception("detectFaceData() init model failed");
            }

            return FaceDetectHelper.detectLandmarks(models, bitmap);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return landMarkdataObjData;
    }

    /**
     * Needs both the "venus" face models and the "cartoon" models, finds faces first, then
     * cartoonizes using the found faces. For example, missing cartoon models give VenusRes(-1,
     * "failed to init CARTOON model.", null), and a picture with no face gives VenusRes(-4,
     * "failed to detect face.").
     */
    @Override
    public VenusService.VenusRes fetchCartoon(Bitmap bitmap) {
        tv.athena.klog.api.KLog.info(TAG, "fetchCartoon invoke.");
        // The code and msg are set just before each model check throws, so the VenusRes built
        // after the catch carries them. Any other exception yields code -1 and its message.
        int code = 0;
        String msg = null;
        try {
            String[] faceModels = getLoadedModels("venus");
            if(faceModels == null || faceModels.length <= 0){
                code = -1;
                msg = "failed to init FACE model.";
                throw new Exception("detectFaceData() init model failed");
            }
            String[] cartoonModels = getLoadedModels("cartoon");
            if(cartoonModels == null || cartoonModels.length <= 0){
                code = -1;
                msg = "failed to init CARTOON model.";
                throw new Exception("fetchCartoon() init model failed");
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Detection reads pixels from getDetectData, while cartoonize is later given
            // getBitmapData, so each step gets the bitmap data in its own form.
            byte[] tex = BitmapPixelUtils.getDetectData(bitmap);
            // The array is filled by detectFaces and then passed to cartoonize, so the cartoon
            // step works on faces found in this same bitmap.
            Venus.VN_FaceFrameDataArr faceFrameDataArr = new Venus.VN_FaceFrameDataArr();
            VenusUtils2.detectFaces(faceModels, faceFrameDataArr, width, height,
                    tex);
            // This case returns at once with -4 instead of throwing, so it stays separate from the
            // -1 codes set in the catch.
            if(faceFrameDataArr.faceCount <= 0){
                tv.athena.klog.api.KLog.error(TAG, "getCartoonBitmap: no face detect");
                return new VenusService.VenusRes(-4, "failed to detect face.");
            }

            // 卡通变身

            return VenusUtils2.cartoonize(faceFrameDataArr, cartoonModels, width, height, BitmapPixelUtils.getBitmapData(bitmap));

        } catch (Exception e) {
            e.printStackTrace();
            // The check keeps the specific model messages set before the throws. An unexpected
            // error, for example a null bitmap failing at getWidth, gives code -1 with the
            // exception's string as msg.
            if (code == 0) {
                code = -1;
                msg = String.valueOf(e);
            }
        }
        // Reached only after an exception, so the result carries no data.
        return new VenusService.VenusRes(code, msg, null);
    }

    /**
     * With isCutout false the raw mask is returned. With true the mask becomes a brightness mask,
     * the input is cut out with it, and only the mask is recycled, so the caller keeps the input
     * bitmap.
     */
    @Override
    public Bitmap fetchCatDogMask(Bitmap bitmap,boolean isCutout) {

        tv.athena.klog.api.KLog.info(TAG, "fetchDogCatMask invoke.");
        Bitmap res = null;
        try {
            String[] models = getLoadedModels("catDog");
            if(models == null || models.length <= 0){
                throw new Exception("fetchDogCatMask() init model failed");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap maskBitmap = VenusUtils2.animalSegmentation(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("fetchDogCatMask() create maskBitmap failed!");
            }

            if(!isCutout){
                return maskBitmap;
            }

            // The return value, if any, is ignored, so cutOut receives maskBitmap in whatever
            // state this call leaves it.
            VenusUtils2.applyBrightnessMask(maskBitmap);
            res = VenusUtils2.cutOut(bitmap, maskBitmap);
            // The mask is recycled only after cutOut has used it. Recycling earlier would hand
            // cutOut a recycled bitmap.
            maskBitmap.recycle();
            tv.athena.klog.api.KLog.info(TAG, "fetchDogCatMask success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Defaults to a cut-out rather than the bare mask.
     */
    @Override
    public Bitmap fetchClothes(Bitmap bitmap) {
        return fetchClothes(bitmap, true);
    }

    /**
     * After a successful cut-out both the input and the mask are recycled, so the caller must not
     * touch its bitmap afterwards. When isCutout is false nothing is recycled and the caller gets
     * the mask while keeping its input.
     */
    @Override
    public Bitmap fetchClothes(Bitmap bitmap, boolean isCutout) {
        tv.athena.klog.api.KLog.info(TAG, "fetchClothes invoke.");
        Bitmap res = null;
        try {

            String[] models = getLoadedModels("clothes");
            if(models == null || models.length <= 0){
                throw new Exception("fetchClothes() init model failed");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap maskBitmap = VenusUtils2.clothesSegmentation(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("fetchClothes() create maskBitmap failed!");
            }

            if(!isCutout){
                return maskBitmap;
            }

            VenusUtils2.applyBrightnessMask(maskBitmap);
            res = VenusUtils2.cutOut(bitmap, maskBitmap);
            // Recycling the input happens after cutOut has produced res, which is a separate
            // bitmap returned to the caller.
            bitmap.recycle();
            maskBitmap.recycle();
            tv.athena.klog.api.KLog.info(TAG, "fetchClothes success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Returns comicStyle's output bitmap directly, with no mask or cut-out step and no recycling,
     * so the input stays usable.
     */
    @Override
    public Bitmap fetchComic(Bitmap bitmap) {
        tv.athena.klog.api.KLog.info(TAG, "fetchComic invoke.");
        Bitmap res = null;
        try {

            String[] models = getLoadedModels("comic");
            if(models == null || models.length <= 0){
                throw new Exception("fetchComic() init model failed");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap maskBitmap = VenusUtils2.comicStyle(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("fetchComic() create maskBitmap failed!");
            }
            return maskBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Defaults to cut-out, like fetchClothes(Bitmap).
     */
    @Override
    public Bitmap fetchHair(Bitmap bitmap) {
        return fetchHair(bitmap, true);
    }

    /**
     * Follows the same mask or cut-out flow as fetchClothes with the "hair" models. On the cut-out
     * path the input and the mask are both recycled.
     */
    @Override
    public Bitmap fetchHair(Bitmap bitmap, boolean isCutout) {
        tv.athena.klog.api.KLog.info(TAG, "fetchHair invoke.");
        Bitmap res = null;
        try {

            String[] models = getLoadedModels("hair");
            if(models == null || models.length <= 0){
                throw new Exception("fetchHair() init model failed");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 头发部位分割
            Bitmap maskBitmap = VenusUtils2.hairSegmentation(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("fetchHair() create maskBitmap failed!");
            }

            if(!isCutout){
                return maskBitmap;
            }

            // 头发抠图
            VenusUtils2.applyBrightnessMask(maskBitmap);
            res = VenusUtils2.cutOut(bitmap, maskBitmap);
            bitmap.recycle();
            maskBitmap.recycle();
            tv.athena.klog.api.KLog.info(TAG, "fetchHair success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Always produces a cut-out, since there is no isCutout choice, and recycles the caller's
     * bitmap along with the mask on success.
     */
    @Override
    public Bitmap fetchHead(Bitmap bitmap) {
        tv.athena.klog.api.KLog.info(TAG, "fetchHead invoke.");
        Bitmap res = null;
        try {

            String[] models = getLoadedModels("head");
            if(models == null || models.length <= 0){
                throw new Exception("fetchHead() init model failed");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap maskBitmap = VenusUtils2.headSegmentation(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("fetchHead() create maskBitmap failed!");
            }

            VenusUtils2.applyBrightnessMask(maskBitmap);
            res = VenusUtils2.cutOut(bitmap, maskBitmap);
            bitmap.recycle();
            maskBitmap.recycle();
            tv.athena.klog.api.KLog.info(TAG, "fetchHead success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Segments the head, applies thresholdMask to the mask itself with a fixed 50 and the caller's
     * minAlpha, and returns that mask. The input is recycled, but the mask is not, because it is
     * the result.
     */
    @Override
    public Bitmap fetchHeadForAlphaMask(Bitmap bitmap, int minAlpha) {
        tv.athena.klog.api.KLog.info(TAG, "fetchHeadForAlphaMask invoke.");
        Bitmap res = null;
        try {

            String[] models = getLoadedModels("head");
            if(models == null || models.length <= 0){
                throw new Exception("fetchHeadAlphaMask() init model failed");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap maskBitmap = VenusUtils2.headSegmentation(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("fetchHeadAlphaMask() create maskBitmap failed!");
            }

            VenusUtils2.thresholdMask(maskBitmap, 50, minAlpha);

            // Recycling happens only after thresholdMask succeeds. If an earlier step throws, the
            // input is left as it was.
            bitmap.recycle();
            res = maskBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }



    /**
     * Matches fetchHeadForAlphaMask but uses the "segment" models and does not recycle the input,
     * so the caller still owns it.
     */
    @Override
    public Bitmap fetchSegmentForAlphaMask(Bitmap bitmap, int minAlpha) {
        tv.athena.klog.api.KLog.info(TAG, "fetchSegmentForAlphaMask invoke.");
        Bitmap res = null;

        try {

            String[] models = getLoadedModels("segment");
            if(models == null || models.length <= 0){
                throw new Exception("removeBackgroundWithMask() init model failed");
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 图像分割
            Bitmap maskBitmap = VenusUtils2.segmentationV2(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("removeBackgroundWithMask() create maskBitmap failed!");
            }

            VenusUtils2.thresholdMask(maskBitmap, 50, minAlpha);
            res = maskBitmap;

            tv.athena.klog.api.KLog.info(TAG, "fetchSegmentForAlphaMask success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Uses the "segment" models like removeBackground, but can return the bare mask. On the
     * cut-out path only the mask is recycled, leaving the input with the caller.
     */
    @Override
    public Bitmap fetchSegmentMask(Bitmap bitmap, boolean isCutout) {
        tv.athena.klog.api.KLog.info(TAG, "fetchSegmentMask invoke.");
        Bitmap res = null;

        try {

            String[] models = getLoadedModels("segment");
            if(models == null || models.length <= 0){
                throw new Exception("removeBackgroundWithMask() init model failed");
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 图像分割
            Bitmap maskBitmap = VenusUtils2.segmentationV2(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("removeBackgroundWithMask() create maskBitmap failed!");
            }

            if(!isCutout){
                return maskBitmap;
            }

            VenusUtils2.applyBrightnessMask(maskBitmap);
            res = VenusUtils2.cutOut(bitmap, maskBitmap);
            maskBitmap.recycle();

            tv.athena.klog.api.KLog.info(TAG, "fetchSegmentMask success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Defaults to cut-out.
     */
    @Override
    public Bitmap fetchSky(Bitmap bitmap) {

        return fetchSky(bitmap, true);
    }

    /**
     * Uses the "sky" models with the same flow as fetchClothes, recycling both the input and the
     * mask after a successful cut-out.
     */
    @Override
    public Bitmap fetchSky(Bitmap bitmap, boolean isCutout) {
        tv.athena.klog.api.KLog.info(TAG, "fetchSky invoke.");
        Bitmap res = null;

        try {

            String[] models = getLoadedModels("sky");
            if(models == null || models.length <= 0){
                throw new Exception("fetchSky() init model failed");
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 图像分割
            Bitmap maskBitmap = VenusUtils2.skySegmentation(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("fetchSky() create maskBitmap failed!");
            }

            if(!isCutout){
                return maskBitmap;
            }

            VenusUtils2.applyBrightnessMask(maskBitmap);
            res = VenusUtils2.cutOut(bitmap, maskBitmap);
            bitmap.recycle();
            maskBitmap.recycle();
            tv.athena.klog.api.KLog.info(TAG, "fetchSky success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Same segmentation and cut-out as fetchSegmentMask with isCutout true, except that the
     * caller's bitmap is also recycled on success.
     */
    @Override
    public Bitmap removeBackground(Bitmap bitmap) {

        tv.athena.klog.api.KLog.info(TAG, "removeBackground invoke.");
        Bitmap res = null;
        try {

            String[] models = getLoadedModels("segment");
            if(models == null || models.length <= 0){
                throw new Exception("removeBackground() init model failed");
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 图像分割
            Bitmap maskBitmap = VenusUtils2.segmentationV2(models, width, height, BitmapPixelUtils.getBitmapData(bitmap));
            if(maskBitmap == null){
                throw new Exception("removeBackground() create maskBitmap failed!");
            }

            VenusUtils2.applyBrightnessMask(maskBitmap);
            res = VenusUtils2.cutOut(bitmap, maskBitmap);
            bitmap.recycle();
            maskBitmap.recycle();

            tv.athena.klog.api.KLog.info(TAG, "removeBackground success.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }




    /**
     * Looks up VenusResourceService through Axis on every call and returns null when no service is
     * registered. Otherwise it returns whatever getVenusModelHadLoad gives for modelName, and
     * callers treat null and empty alike as failure.
     */
    private String[] getLoadedModels(String modelName){
        VenusResourceService service = tv.athena.core.axis.Axis.INSTANCE.getService(VenusResourceService.class);
        String[] loadedModels = null;
        if(service != null) {
            loadedModels = service.getVenusModelHadLoad(modelName);
        }
        return loadedModels;
    }

    /**
     * Only checks whether the "venus" models are available and logs an error when they are not.
     * The method returns true in every case, so callers cannot learn of the failure from its
     * result.
     */
    @Override
    public boolean initVenusFaceDetectForVideo() {
        String[] models = getLoadedModels("venus");
        if(models == null || models.length <= 0){
            tv.athena.klog.api.KLog.error(TAG, "initVenusFaceDetectForVideo() failed");
        }
        return true;
    }
}
