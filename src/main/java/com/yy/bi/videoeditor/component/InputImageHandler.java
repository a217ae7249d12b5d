/*
 * Copies an image the user picked into the template's resource directory, fitted to the template
 * slot, then passes the component on along the handler chain. The picked URI is decoded to a
 * bitmap and scaled to the slot's width and height. A mask may then be subtracted, and the result
 * is written as PNG or JPEG according to the target's extension. Inputs that need a face are
 * checked first, and afterwards get the picked photo's landmark file copied next to the target.
 * Other inputs may get segmentation masks, plus hair, sky or clothes images that the Venus service
 * produces from the same bitmap.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.util.UrlStringUtils;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import tv.athena.klog.api.KLog;

public class InputImageHandler extends InputComponentHandler<InputImageComponent> {

    private static final String TAG = "InputImageHandler";

    private Context appContext;

    private String resDir;

    /**
     * When true, any mask named by the bean is ignored and the scaled image is written as is.
     */
    private boolean skipMaskFile = false;

    public InputImageHandler(Context context, String resDir) {
        this.appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    public void setSkipMaskFile(boolean skip) {
        this.skipMaskFile = skip;
    }

    @Override
    void handleBySelf(@NonNull InputImageComponent component,
                  OnHandleListener listener) {
        final InputBean bean = component.getInputBean();

        final Uri uri = component.getImageUri();
        // With no usable image picked, the component is forwarded without touching the target, so
        // the template's own file stays in place.
        if (null == uri || null == uri.getPath()) {
            forwardNext(component, listener);
        } else {

            String filePath = VideoEditOptions.getResAbsolutePath(resDir, bean.path);
            // A null resolved path also forwards without any copy instead of failing.
            if (null == filePath) {
                forwardNext(component, listener);
                return;
            }
            KLog.warn(TAG, "filePath=" + filePath);

            if (bean.needFace) {
                // The landmark path is built from the template's target image and is null when
                // that file does not exist yet. The detector gets it as a one-element array either
                // way.
                File landmarkFile = landmarkFile(new File(filePath));
                String landmarkPath = null;
                if (null != landmarkFile) {
                    landmarkPath = landmarkFile.getAbsolutePath();
                }
                if (!component.detectFace(uri.getPath(), new String[]{landmarkPath})) {
                    // If the face check fails, the handler returns without forwarding. In
                    // propagated mode it asks the component to pick another image; otherwise it
                    // reports the error to the listener.
                    if (this.propagated) {
                        // 取下一张
                        component.pickImage();
                    } else {
                        // 弹出提示
                        VideoEditException e = new VideoEditException(appContext.getString(R.string.video_editor_video_face_image_invalid),
                                "face not detect");

                        listener.onError(component, e);
                        KLog.warn(TAG, "handleBySelf failed", e);
                    }
                    return;
                }
            }

            //执行copy逻辑
            File targetFile = new File(filePath);
            FileUtils2.prepareFile(targetFile);

            // Creates any missing parent folders so that the FileOutputStream below can open the
            // target.
            File file = targetFile.getParentFile();
            if (file != null && !file.exists()) {
                file.mkdirs();
            }
            // The output stream is opened first, so the target file is created or truncated before
            // the source is read. Every exception thrown in this block, including decode and mask
            // failures, ends in the catch at the bottom with the generic copy-failed message.
            try (final FileOutputStream outputStream = new FileOutputStream(targetFile)) {

                try (final InputStream inputStream = appContext.getContentResolver().openInputStream(uri)) {
                    // openInputStream can return null for a URI it cannot open. That case is
                    // reported as an error, and the component is not forwarded.
                    if (null == inputStream) {
                        VideoEditException e = new VideoEditException(appContext.getString(R.string.video_editor_copy_image_failed),
                                "Copy Image failed from " + uri + ", InputStream is null");
                        listener.onError(component, e);
                        KLog.warn(TAG, "handleBySelf_3", e);

                        VeServices.getInstance().getReportSrv().logException(e);
                    } else {
                        //1. decode bitmap; 2. do scale bitmap; 3. encode to target file
                        Bitmap origBitmap = BitmapFactory.decodeStream(inputStream);
                        // decodeStream returns null for data it cannot decode. The fallback reads
                        // the URI's path as a plain file, and the statistics event records whether
                        // that retry produced a bitmap.
                        if (origBitmap == null) {
                            // 文件流解码失败时直接按文件路径解码
                            File _file = new File(uri.getPath());
                            KLog.info(TAG,_file.getAbsolutePath() + ", " + (_file.exists() ? "存在" : "不存在"));
                            origBitmap = BitmapFactory.decodeFile(_file.getAbsolutePath());

                            VeServices.getInstance().getStatisticsSrv().onEvent("MaterialFixInputImageGetBitmap",
                                                                                (origBitmap != null ? "成功" : "失败"));
                        }
                        // Scaling happens when either dimension differs from the template size.
                        if (origBitmap.getWidth() != bean.width ||  origBitmap.getHeight() != bean.height) {
                            // Example: a 1080x1920 photo for a 720x1280 slot is resampled to
                            // exactly 720x1280 with filtering off. The aspect ratio is not kept,
                            // so a slot of a different shape stretches the image.
                            origBitmap = Bitmap.createScaledBitmap(origBitmap, bean.width, bean.height, false);
                        }

                        if (this.skipMaskFile == false && bean.mask != null && bean.mask.length() > 0) { //如果有mask 则做减法
                            //1.本地读取mask到bitmap 2.进行处理 3.保存
                            File maskImg = new File(resDir + bean.mask);
                            if (maskImg.exists() && maskImg.canRead()) {
                                try (final InputStream maskStream = new FileInputStream(maskImg)) {
                                    Bitmap temoBitmap = origBitmap;
                                    // origBitmap is replaced by a new bitmap of the same size in
                                    // which the pixels covered by the mask are cut away.
                                    origBitmap = subtractMask(temoBitmap, BitmapFactory.decodeStream(maskStream));
                                }

                            } else {
                                VideoEditException e = new VideoEditException(appContext.getString(R.string.video_editor_mask_image_invalid),
                                        "Mask Image is invalid!" + maskImg.getAbsolutePath());
                                listener.onError(component, e);
                                KLog.warn(TAG, "handleBySelf2", e);
                                VeServices.getInstance().getReportSrv().logException(e);
                                // A missing or unreadable mask ends this input with an error and
                                // no forward. The target file opened above stays empty.
                                return; //错误输出
                            }
                        }

                        // The format follows the target's extension: only an extension equal to
                        // ".png" gets PNG. Any other, such as ".jpg", is written as JPEG at
                        // quality 100.
                        if (bean.pathExtension().equals(".png")) {
                            origBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        } else {
                            origBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }

                        if (bean.needFace) {
                            // Face inputs take only the landmark branch, which forwards by itself.
                            // Segment masks and hair, sky or clothes replacements are not produced
                            // for them.
                            replaceLandmark(component, listener, targetFile);
                        } else {
                            if (bean.needSegmentMask) {
                                // Both mask savers write to the same name_mask.png next to the
                                // target. When both flags are set, the cat/dog mask is written
                                // second and replaces the segment mask.
                                saveSegmentMask(origBitmap, targetFile);
                            }
                            if(bean.needCatDogMask) {
                                saveCatDogMask(origBitmap, targetFile);
                            }
                            // The replace methods do not forward. The chain moves on once after
                            // all requested replacements are done.
                            if( (bean.hair != null && bean.hair.length() > 0) ||
                                (bean.sky != null && bean.sky.length() > 0) ||
                                (bean.clothes != null && bean.clothes.length() > 0)) {

                                if(bean.hair != null && bean.hair.length() > 0) {
                                    replaceHair(component, listener, origBitmap, VideoEditOptions.getResAbsolutePath(resDir, bean.hair));
                                }

                                if( bean.sky != null && bean.sky.length() > 0) {
                                    replaceSky(component, listener, origBitmap, VideoEditOptions.getResAbsolutePath(resDir, bean.sky));
                                }

                                if( bean.clothes != null && bean.clothes.length() > 0) {
                                    replaceClothes(component, listener, origBitmap, VideoEditOptions.getResAbsolutePath(resDir, bean.clothes));
                                }
                                forwardNext(component, listener);
                            }
                            else {
                                forwardNext(component, listener);
                            }

                            // The bitmap is recycled only after forwarding, because the replace
                            // methods above still read origBitmap.
                            if (!origBitmap.isRecycled()) {
                                origBitmap.recycle();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                KLog.warn(TAG, "handleBySelf Failed");
                KLog.warn(TAG, "handleBySelf targetFile parent exist=" + targetFile.getParentFile().exists());

                VeServices.getInstance().getReportSrv().logException(e);
                listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_image_fail), e));
            }

        }
    }

    private File landmarkFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // The landmark sits next to the image and is named from the result of UrlStringUtils.getFileNameWithoutExtension on
        // its absolute path plus ".landmark". It returns null when the image file does not exist.
        final String filepath = file.getParentFile().getAbsolutePath()
                + File.separator + UrlStringUtils.getFileNameWithoutExtension(file.getAbsolutePath()) + ".landmark";
        return new File(filepath);
    }

    private void saveSegmentMask(Bitmap colorBitmap, File file) {
        Bitmap maskBitmap = VeServices.getInstance().getVenusSrv().fetchSegmentMask(colorBitmap, false);
        if (maskBitmap == null) {
            return;
        }
        String fileName = file.getName();
        String delExtensionName = fileName;
        // Only the last extension is stripped, and only when the dot is not the first character.
        // "face.jpg" gives "face_mask.png", while ".jpg" stays whole and gives ".jpg_mask.png".
        int i = fileName.lastIndexOf(".");
        if (i > 0) {
            delExtensionName = fileName.substring(0, i);
        }
        delExtensionName += "_mask.png";
        File targetFile = new File(file.getParentFile(), delExtensionName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
            maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The mask bitmap is recycled even when writing it failed.
            maskBitmap.recycle();
        }
    }

    private void saveCatDogMask(Bitmap colorBitmap, File file) {
        Bitmap maskBitmap = VeServices.getInstance().getVenusSrv().fetchCatDogMask(colorBitmap, false);
        if (maskBitmap == null) {
            return;
        }
        String fileName = file.getName();
        String delExtensionName = fileName;
        int i = fileName.lastIndexOf(".");
        if (i > 0) {
            delExtensionName = fileName.substring(0, i);
        }
        delExtensionName += "_mask.png";
        File targetFile = new File(file.getParentFile(), delExtensionName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
            maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ( !maskBitmap.isRecycled() ) {
                maskBitmap.recycle();
            }
        }
    }

    private void replaceLandmark(InputImageComponent component,
                                 OnHandleListener listener,
                                 File targetFile) {
        // 替换模板的landmark
        if (targetFile != null && targetFile.exists()) {
            try {
                File targetLandmarkFile = landmarkFile(targetFile);
                // The source landmark is looked up next to the picked image's file path. Only if
                // it exists is the target's landmark deleted and replaced by a copy of it.
                File originalLandmarkFile = landmarkFile(new File(component.getImageUri().getPath()));
                if (originalLandmarkFile != null && originalLandmarkFile.exists()) {
                    FileUtils2.deleteFile(targetLandmarkFile);
                    FileUtils2.copyFile(originalLandmarkFile, targetLandmarkFile);
                }
            } catch (Exception e) {
                KLog.error(TAG, "replaceLandmarkFile failed");
                VeServices.getInstance().getReportSrv().logException(e);
            }
        }
        // Forwards in every case, including when the target is missing or the landmark copy
        // failed.
        forwardNext(component, listener);
    }

    private void replaceHair(InputImageComponent component, OnHandleListener listener, Bitmap colorBitmap,
                              String targetHairPath) {
        // 替换模板的hair
        Bitmap hairBitmap = VeServices.getInstance().getVenusSrv().fetchHair(colorBitmap);
        if(hairBitmap != null) {
            FileUtils2.deleteFile(new File(targetHairPath));
            try (FileOutputStream fileOutputStream = new FileOutputStream(targetHairPath)) {
                hairBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e) {
                KLog.error(TAG, "replaceHairFile failed");
                VeServices.getInstance().getReportSrv().logException(e);
            }
        }
        else {
            KLog.warn(TAG,"replaceHairFile fetchHair = null");
        }
    }

    private void replaceSky(InputImageComponent component, OnHandleListener listener, Bitmap colorBitmap,
                             String targetSkyPath) {
        // 替换模板的sky
        Bitmap skyBitmap = VeServices.getInstance().getVenusSrv().fetchSky(colorBitmap);
        if(skyBitmap != null) {
            FileUtils2.deleteFile(new File(targetSkyPath));
            try (FileOutputStream fileOutputStream = new FileOutputStream(targetSkyPath)) {
                skyBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e) {
                KLog.error(TAG, "replaceSkyFile failed");
                VeServices.getInstance().getReportSrv().logException(e);
            }
        }
        else {
            KLog.warn(TAG,"replaceSkyFile fetchSky = null");
        }
    }

    private void replaceClothes(InputImageComponent component, OnHandleListener listener, Bitmap colorBitmap,
                         String targetClothesPath) {
        // 替换模板的clothes
        Bitmap clothesBitmap = VeServices.getInstance().getVenusSrv().fetchClothes(colorBitmap);
        if(clothesBitmap != null) {
            FileUtils2.deleteFile(new File(targetClothesPath));
            try (FileOutputStream fileOutputStream = new FileOutputStream(targetClothesPath)) {
                clothesBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e) {
                KLog.error(TAG, "replaceClothesFile failed");
                VeServices.getInstance().getReportSrv().logException(e);
            }
        }
        else {
            KLog.warn(TAG,"replaceClothesFile fetchClothes = null");
        }
    }

    private void forwardNext(@NonNull InputImageComponent component, OnHandleListener listener) {
        // All forwarding in this class goes through here to handleOrNext, which checks for
        // cancellation before moving on.
        handleOrNext(component, listener);
    }

    //组件模板中处理mask减法，输出背景与mask的差量
    private Bitmap subtractMask(Bitmap background,Bitmap mask){
        // If either input is null, the result is null.
        if(null == background || null == mask){
            return null;
        }
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        // 创建一个新的和SRC长度宽度一样的位图
        Bitmap newitem= Bitmap.createBitmap(background.getWidth(),background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newitem);
        // 先画背景
        canvas.drawBitmap(background, 0, 0, paint);
        // 设置混合模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // 再把目标画在上层, 减去重叠区域
        canvas.drawBitmap(mask, 0, 0, paint);
        return newitem;
    }

}
