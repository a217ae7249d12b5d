/*
 * Lets the user pick one image, keeps a copy of it, and sends it through a mask cropper before it
 * becomes this input's value. A click on the title or on the panel opens the image picker at the
 * segment cache. Once an image is shown, clicking it offers a re-crop or a replacement. A pick
 * result is copied to originalFile and cropped from there into tmpFile. A successful crop sets
 * imageUri, shows the image and stores tmpFile's path as the selection, which bindData reads back
 * to restore the view.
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
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.cropper.VEMaskImageCropperActivity;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.SegmentCacheUtils;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.bi.videoeditor.utils.VeMiscUtils;
import com.yy.bi.videoeditor.widget.ImagePopWindow;
import com.yy.bi.videoeditor.widget.VeCornerImageView;

import java.io.File;
import java.io.Serializable;

public class InputSegmentImageComponent extends InputImageComponent {
    private VeCornerImageView imageView; //选择后的图片

    private File originalFile, tmpFile; //原图与裁剪结果的临时文件

    /**
     * Uri of the image on screen; null until a crop succeeds or bindData restores a saved one, and
     * validate keys on it.
     */
    private Uri imageUri;
    /**
     * Path of the image last sent to the cropper, set by cropImage just before it launches.
     */
    private String cropPath;

    /**
     * 图片编辑对应的View
     */
    View rootView3;
    TextView titleView6;

    //所选图片不是分割缓存中的文件
    private boolean notCached = false;


    public InputSegmentImageComponent(@NonNull Context context, @NonNull ViewGroup parent, int position) {
        super(context, parent, position);
    }

    /**
     * Offers re-crop or replace for the shown image; both choices start an activity whose result
     * returns through onActivityResult.
     */
    private void showImageMenu(View view) {
        new ImagePopWindow(getFragment().getContext(), view).setOnImgPopWindowClickListener(new ImagePopWindow.OnImgPopWindowClickListener() {
            @Override
            public void onCropClick() {
                InputBean bean = getInputBean();
                // Re-cropping starts from the saved uncropped copy. Only when that copy is missing
                // does it fall back to imageUri, which after a crop points at the cropped
                // tmpFile.
                Uri uri = originalFile != null && originalFile.exists()
                        ? Uri.fromFile(originalFile) : imageUri;
                cropImage(bean, uri);
            }

            @Override
            public void onReplaceClick() {
                // Replace starts a fresh pick, so the copy-and-crop sequence in onActivityResult
                // runs again.
                pickImage();
            }
        });
    }

    /**
     * Both file names embed the pick and crop request codes and the input's extension, so every
     * call for the same input rebuilds the same path; the crop-result branch relies on this to
     * find tmpFile again when the field is null.
     */
    private File createOriginalFile() {
        return new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(), "/tmp_img_abc_original_" + getPickCode() + "_" + getCropCode() + getInputBean().pathExtension()));
    }

    /**
     * Target the cropper writes into; its absolute path is what gets stored as the selection.
     */
    private File createTempFile() {
        return new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(), "/tmp_img_abc_ttt_" + getPickCode() + "_" + getCropCode() + getInputBean().pathExtension()));
    }

    private boolean hasMask() {
        return true;
    }

    @Override
    public View getView() {
        return rootView3;
    }

    @Override
    public void pickImage() {
        // The result comes back under getPickCode and is handled in onActivityResult.
        getMediaPicker().startImagePickerForResult(getFragment(), 11, SegmentCacheUtils.getSegmentCacheDir(), getInputBean().photoTipsUrl, getPickCode());
    }

    @Override
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * 保存原始的图片
     *
     * @param path
     */
    private void saveOriginal(String path) {
        // The previous original is dropped first, so a null path or a failed copy leaves no stale file.
        if (originalFile != null) {
            originalFile.delete();
        }
        if (path == null) {
            return;
        }
        try {
            // originalFile is set in bindData, so the component must be bound before a pick result
            // arrives here.
            FileUtils2.copyFile(new File(path), originalFile);
        } catch (Exception e) {
            //图片无法读取时删除该文件，然后直接跳过
            e.printStackTrace();
            try {
                FileUtils2.deleteFile(originalFile);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup parent) {
        // The inflated root is what getView returns; bindListeners and bindData dereference these
        // views, so createView has to run first.
        rootView3 = LayoutInflater.from(context).inflate(R.layout.video_editor_input_img, parent, false);
        titleView6 = rootView3.findViewById(R.id.title_tv);
        imageView = rootView3.findViewById(R.id.choose_tv);
    }

    @Override
    void bindListeners(@NonNull Context context) {
        View.OnClickListener listener = v -> {
            //非快速点击
            if (!VeMiscUtils.isRapidClick(500L)) {
                pickImage();
            }
        };
        titleView6.setOnClickListener(listener);
        rootView3.setOnClickListener(listener);
        // Before any image exists a click on the picture just picks one; after that it opens the
        // crop/replace menu.
        imageView.setOnClickListener(v -> {
            if (imageUri == null) {
                pickImage();
                return;
            }
            // 设置空的点击，防止裁剪编辑过程中继续调用
            rootView3.setOnClickListener(null);
            showImageMenu(v);
        });
    }

    @Override
    void bindData(@NonNull InputBean bean) {
        // Both paths are rebuilt on every bind; tmpFile is then swapped for the saved crop result
        // when one exists.
        originalFile = createOriginalFile();
        tmpFile = createTempFile();
        //设置Title
        titleView6.setText(bean.title);
        // selectData holds the absolute path of the last crop result, stored by onActivityResult.
        // If that file is gone, this is only logged and imageUri stays null, so validate fails
        // until a new pick.
        if (bean.selectData instanceof String && !TextUtils.isEmpty((String) bean.selectData )) {
            File file = new File((String) bean.selectData);
            if (file.exists()) {
                tmpFile = file;
                imageUri =  Uri.fromFile(file);
                // Caching is off because each crop writes to the same file path, so a cached
                // bitmap for that path could show an earlier crop.
                Glide.with(imageView)
                        .asBitmap()
                        .load(tmpFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);

                tv.athena.klog.api.KLog.debug("InputImageComponent", "setImageURI %s", imageUri);
            } else {
                tv.athena.klog.api.KLog.warn("InputImageComponent", "Origin File Not Exist,Skip %s", file);
            }
        }
    }

    @Override
    public boolean validate(boolean showTip) {
        // Fails only while no image is chosen and the input does not ignore validation; the tip
        // toast appears only when showTip is true.
        if (imageUri == null && getInputBean().ignoreValid == false) {
            if (getInputBean() != null && showTip) {
                VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to other components; every result under this
        // component's codes returns true, except a pick whose result cannot be parsed.
        if (requestCode != getPickCode() && requestCode != getCropCode()) {
            return false;
        }
        if (requestCode == getPickCode()) {
            //拍照、选图回调的返回结果
            UriResource uriResource = getMediaPicker().parseImageResult(requestCode, resultCode, data);
            if (uriResource == null || uriResource.getUri() == null) {
                return false;
            }
            // notCached is true when the picked file lies outside the segment cache; cropImage
            // turns that into a nonzero model type for the segment input types and logs it.
            notCached = !SegmentCacheUtils.isSegmentFile(uriResource.getUri().getPath());
            //保存原始的图片
            saveOriginal(uriResource.getUri().getPath());
            //如果有原图，那么使用原图
            if (originalFile != null && originalFile.exists()) {
                cropImage(getInputBean(), Uri.fromFile(originalFile));
            } else {
                cropImage(getInputBean(), uriResource.getUri());
            }
        } else if (resultCode == Activity.RESULT_OK) {
            //裁剪图片完成的返回结果
            if (tmpFile == null) {
                // A null tmpFile means the path is rebuilt; if that file is absent or empty there
                // is no crop output, so the result is consumed without changing the selection.
                File tmpFile = createTempFile();
                if (tmpFile.exists() && tmpFile.length() != 0) {
                    this.tmpFile = tmpFile;
                } else {
                    tv.athena.klog.api.KLog.warn("InputImageComponent", "Tmp File had destroy, Skip!");
                    return true;
                }
            }
            // The shown image, imageUri and the stored selection all point at tmpFile, so a later
            // re-crop or bind sees the same file.
            imageUri = Uri.fromFile(tmpFile);
            Glide.with(imageView)
                    .load(tmpFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(imageView);
            tv.athena.klog.api.KLog.debug("InputImageComponent", "setImageURI %s", imageUri);
            setSelectData(tmpFile.getAbsolutePath());
            stopHandle();
        }
        //外部都不需要处理了
        return true;
    }

    private void cropImage(InputBean bean, Uri uri) {
        // tmpFile is the cropper's output target, created here when no bind has set it.
        if (tmpFile == null) {
            tmpFile = createTempFile();
        }
        //带Mask的图片
        if (hasMask()) {

            //匹配
            Rect validRect = new Rect(0, 0, bean.width, bean.height);

            //裁剪的有效区域的尺寸

            File mMaskFile = TextUtils.isEmpty(bean.mask) ? null : new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(), bean.mask));
            // Mask names resolve against the input resource directory; an empty name gives a null
            // file and then a null Uri for the cropper.
            File mMaskBgFile = TextUtils.isEmpty(bean.maskBg) ? null : new File(VideoEditOptions.getResAbsolutePath(getInputResourcePath(), bean.maskBg));

            Uri maskUri = mMaskFile == null ? null : Uri.fromFile(mMaskFile);
            Uri maskBgUri = mMaskBgFile == null ? null : Uri.fromFile(mMaskBgFile);
            cropPath = uri.getPath();
            // modelType stays 0 for images from the segment cache; otherwise the input type picks
            // it case-insensitively: segmentimage 1, headsegmentimage 2, catdogsegment 3, any
            // other type 0.
            int modelType = 0;
            if (notCached) {
                if ("segmentimage".equalsIgnoreCase(getInputBean().type)) {
                    modelType = 1;
                } else if ("headsegmentimage".equalsIgnoreCase(getInputBean().type)) {
                    modelType = 2;
                } else if ("catdogsegment".equalsIgnoreCase(getInputBean().type)) {
                    modelType = 3;
                }
            }
            // Logs for each crop whether the image came from the segment cache.
            VeServices.getInstance().getStatisticsSrv().onEvent("MaterialUseCacheSegmentImage", notCached ? "否" : "是");
            // The cropper writes into tmpFile and answers under getCropCode, and onActivityResult
            // turns that answer into the new selection.
            VEMaskImageCropperActivity.start(getFragment(), Uri.fromFile(new File(cropPath)), maskUri, maskBgUri, validRect, tmpFile.getAbsolutePath(), modelType, getCropCode());


        } else {
            VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
            //匹配
            option.aspectX = option.outputX = bean.width;
            option.aspectY = option.outputY = bean.height;
            if (bean.pathExtension().equals(".jpg")) {
                option.outputFormat = 2;
            } else {
                option.outputFormat = 1;
            }
            cropPath = uri.getPath();
            //裁剪成固定的尺寸
            VEImageCropperActivity.start(getFragment(), uri, Uri.fromFile(tmpFile), option, getCropCode());
        }
    }
}
