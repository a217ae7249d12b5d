/*
 * An image input slot that turns a picked picture into a cropped file at the bean's width and
 * height. A tap opens the media picker under the pick code. The picked source is copied to an
 * original file, then sent to a mask cropper or a plain cropper under the crop code. A crop result
 * is shown with Glide, stored as the bean's selectData path and followed by stopHandle.
 * Third-party avatar picks skip cropping and are copied straight in. Preset or pending paths are
 * run through the same pick path on the next resume.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralavo.commonutil.thread.TaskExecutor;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.cropper.VEMaskImageCropperActivity;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.bi.videoeditor.utils.VeMiscUtils;
import com.yy.bi.videoeditor.widget.ImagePopWindow;
import com.yy.bi.videoeditor.widget.VeCornerImageView;

import java.io.File;

import tv.athena.klog.api.KLog;
import tv.athena.util.common.FileUtils;

public class InputImageComponent extends BaseInputComponent<String> {

    View rootView;
    TextView titleView;
    VeCornerImageView chooseView;

    /**
     * Null until a crop, avatar copy or restored selection succeeds; validate treats null as "no
     * image chosen".
     */
    private Uri imageUri;
    /**
     * Copy of the uncropped source, kept so a later re-crop starts from the full picture rather
     * than the cropped output.
     */
    private File originalFile;
    /**
     * Where the cropper writes its output; bindData may point it at a previously saved file
     * instead.
     */
    private File croppedFile;
    private String pendingPath;

    public InputImageComponent(@NonNull Context context, @NonNull ViewGroup root, int index) {
        super(context, root, index);
    }

    private void showPopWindow(View v) {
        ImagePopWindow popWindow = new ImagePopWindow(getFragment().getContext(), v);
        popWindow.setOnImgPopWindowClickListener(new ImagePopWindow.OnImgPopWindowClickListener() {
            @Override
            public void onCropClick() {
                InputBean inputBean = getInputBean();
                // Re-crops from the saved original when it exists; otherwise it falls back to the
                // currently shown image.
                Uri uri = originalFile != null && originalFile.exists() ?
                        Uri.fromFile(originalFile) : imageUri;
                cropImage(inputBean, uri);
            }

            @Override
            public void onReplaceClick() {
                pickImage();
            }
        });
    }

    /**
     * Both request codes go into the name so two components in the same counter cycle don't share
     * files. For example, codes 501 and 502 with extension .jpg give
     * tmp_img_abc_original_501_502.jpg.
     */
    private File createOriginalFile() {
        InputBean inputBean = getInputBean();
        String fileName = "/tmp_img_abc_original_" + getPickCode() + "_" +
                getCropCode() + inputBean.pathExtension();
        return new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(),
                fileName));
    }

    private File createTempFile() {
        InputBean inputBean = getInputBean();
        String fileName = "/tmp_img_abc_ttt_" + getPickCode() + "_" +
                getCropCode() + inputBean.pathExtension();
        return new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(),
                fileName));
    }

    /**
     * The mask counts only when a name is given and the file under the resource path exists and is
     * readable.
     */
    private boolean hasMask() {
        InputBean inputBean = getInputBean();
        if (inputBean.mask != null && inputBean.mask.length() > 0) {
            File file = new File(VideoEditOptions.getResAbsolutePath(
                    getInputResourcePath(), inputBean.mask));
            return file.exists() && file.canRead();
        }
        return false;
    }

    private boolean useThirdPartyAvatar() {
        return getFragment() != null && getInputBean() != null &&
                getInputBean().useThirdAvatar > 0;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The work is posted to the main handler, and pendingPath is checked again inside because
        // it may have been cleared by then. The path is cleared even when the file is missing, so
        // each pending path is tried once.
        if (pendingPath != null) {
            TaskExecutor.getMainHandler().post(() -> {
                if (pendingPath != null) {
                    File tmpFile = new File(pendingPath);
                    if (tmpFile.exists()) {
                        handleUri(Uri.fromFile(tmpFile));
                    }
                    pendingPath = null;
                }
            });
        }
    }

    public void pickImage() {
        // The result comes back through onActivityResult with this component's pick code.
        getMediaPicker().startImagePickerForResult(getFragment(), 11,
                getPickCode(), false,
                getInputBean().photoTipsUrl, useThirdPartyAvatar());
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup root) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_img, root, false);
        titleView = rootView.findViewById(R.id.title_tv);
        chooseView = rootView.findViewById(R.id.choose_tv);
    }

    @Override
    void bindListeners(@NonNull Context context) {
        View.OnClickListener listener = view -> {
            // Taps that isRapidClick(500) flags are dropped, so a fast double tap doesn't open the
            // picker twice.
            if (!VeMiscUtils.isRapidClick(500)) {
                pickImage();
            }
        };
        titleView.setOnClickListener(listener);
        rootView.setOnClickListener(listener);
        chooseView.setOnClickListener(v -> {
            // With no image yet, a tap picks one. Once an image is set, the tap instead removes
            // the root click listener and offers crop or replace.
            if (imageUri == null) {
                pickImage();
            } else {
                rootView.setOnClickListener(null);
                showPopWindow(v);
            }
        });
    }

    /**
     * A preset picture goes through the crop to the slot's size when the form resumes, like a
     * picked one.
     */
    public void setPresetData(String data) {
        setPendingPath(data);
    }

    public void setPendingPath(String pendingPath) {
        this.pendingPath = pendingPath;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * A null path is ignored. If the copy fails, the partial original copy is deleted. originalFile
     * must already be set by bindData.
     */
    private void saveOriginal(String path) {
        if (path == null) {
            return;
        }
        File srcFile = new File(path);
        try {
            FileUtils2.copyFile(srcFile, originalFile);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FileUtils2.deleteFile(originalFile);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    void bindData(@NonNull InputBean inputBean) {
        // The file paths are rebuilt on every bind from the current request codes and bean.
        originalFile = createOriginalFile();
        croppedFile = createTempFile();
        titleView.setText(inputBean.title);
        if (inputBean.selectData instanceof String &&
                !TextUtils.isEmpty((String) inputBean.selectData)) {
            File tempFile = new File((String) inputBean.selectData);
            // A saved selection whose file has gone is skipped, leaving imageUri as it was.
            if (!tempFile.exists()) {
                KLog.e("InputImageComponent","Origin File Not Exist,Skip %s", tempFile);
                return;
            }
            croppedFile = tempFile;
            imageUri = Uri.fromFile(tempFile);
            Glide.with(chooseView).asBitmap()
                    .load(croppedFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(chooseView);
            KLog.i("InputImageComponent", "setImageURI %s", imageUri);
        }
    }

    @Override
    public boolean validate(boolean showTips) {
        if (imageUri == null && !getInputBean().ignoreValid) {
            if (getInputBean() != null && showTips) {
                VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for foreign codes so the owner can offer the result to other components.
        if (requestCode != getPickCode() && requestCode != getCropCode()) {
            return false;
        }
        if (requestCode == getPickCode()) {
            UriResource resource = getMediaPicker().parseImageResult(requestCode,
                    resultCode, data);
            // A cancelled or empty pick is reported as not consumed.
            if (resource == null || resource.getUri() == null) {
                return false;
            }
            if (resource.isThirdPartyAvatar()) {
                handleResource(resource);
                return true;
            }
            // An ordinary pick saves the original and launches the cropper; the image appears only
            // after the crop result arrives.
            handleUri(resource.getUri());
        } else {
            // A cancelled crop is still consumed (true is returned) but changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                // If croppedFile was lost, the path is rebuilt from the codes and used only when
                // that file exists and is not empty.
                if (croppedFile == null) {
                    File tmpFile = createTempFile();
                    if (!tmpFile.exists() || tmpFile.length() == 0) {
                        KLog.e("InputImageComponent","Tmp File had destroy, Skip!");
                        return true;
                    }
                    croppedFile = tmpFile;
                }
                imageUri = Uri.fromFile(croppedFile);
                Glide.with(chooseView)
                        .load(croppedFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(chooseView);
                KLog.i("InputImageComponent", "setImageURI %s", imageUri);
                setSelectData(croppedFile.getAbsolutePath());
                stopHandle();
            }
        }
        return true;
    }

    private void handleUri(Uri imageUri) {
        saveOriginal(imageUri.getPath());
        cropImage(getInputBean(), imageUri);
    }

    /**
     * The cropper always writes to croppedFile, created here if missing, and reports back under
     * the crop code.
     */
    private void cropImage(InputBean inputBean, Uri imageUri) {
        if (croppedFile == null) {
            croppedFile = createTempFile();
        }
        if (hasMask()) {
            // The mask cropper gets a rect from 0,0 to the bean's size; for example, 720 by 1280
            // gives Rect(0, 0, 720, 1280).
            Rect imageRect = new Rect(0, 0, inputBean.width, inputBean.height);
            File maskFile = new File(VideoEditOptions.getResAbsolutePath(
                    getInputResourcePath(), inputBean.mask));
            File maskBgFile = TextUtils.isEmpty(inputBean.maskBg) ? null : new File(VideoEditOptions.getResAbsolutePath(
                    getInputResourcePath(), inputBean.maskBg));
            Uri maskBgUri = maskBgFile == null ? null : Uri.fromFile(maskBgFile);
            VEMaskImageCropperActivity.start(getFragment(), imageUri,
                    Uri.fromFile(maskFile), maskBgUri, imageRect, croppedFile.getAbsolutePath(),
                    getCropCode());
        } else {
            // The aspect ratio and output size both come from the bean, so 720 by 1280 crops at
            // 720:1280 and outputs exactly 720x1280.
            VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
            option.aspectX = inputBean.width;
            option.aspectY = inputBean.height;
            option.outputX = inputBean.width;
            option.outputY = inputBean.height;
            // A .jpg extension selects output format 2; any other extension selects 1.
            if (inputBean.pathExtension().equals(".jpg")) {
                option.outputFormat = 2;
            } else {
                option.outputFormat = 1;
            }
            VEImageCropperActivity.start(getFragment(), imageUri,
                    Uri.fromFile(croppedFile), option, getCropCode());
        }

    }

    /**
     * Avatar images are copied into a fresh temp file without cropping. Any failure is logged
     * through the report service and skips the display and stopHandle steps.
     */
    private void handleResource(UriResource resource) {
        try {
            saveOriginal(resource.getUri().getPath());
            File srcFile = new File(resource.getUri().getPath());
            croppedFile = createTempFile();
            FileUtils.copyFile(srcFile, croppedFile);
            imageUri = Uri.fromFile(croppedFile);
            Glide.with(chooseView)
                    .load(croppedFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(chooseView);
            setSelectData(croppedFile.getAbsolutePath());
            stopHandle();
        } catch (Exception e) {
            VeServices.getInstance().getReportSrv().logException(e);
        }
    }

    /**
     * Face detection is handed to the Venus service with the given path and arguments.
     */
    public boolean detectFace(String path, String... argv) {
        return VeServices.getInstance().getVenusSrv().detectFaceData(path, argv);
    }
}
