/*
 * Lets the user cut a free-form region out of a picture and passes the result on to
 * DoutuLocalEditActivity. start carries the path in an extra; initData reads it and either
 * downloads a web address into a temp cache file or loads a local file straight into the crop
 * view. Both paths end in loadImage, which also picks the output file the crop will be written to.
 * The right-hand title button calls cropAndEdit, which saves the cropped region to that output
 * file and opens the editor with its path.
 */
package com.duowan.bi.biz.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.FaceCropView;
import com.duowan.bi.doutu.DoutuLocalEditActivity;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.SignUtil;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.File;

/**
 * 改图, first step: the part of a still picture to keep (a face, say) is cut out with a free crop
 * frame, then the cut-out goes on to the sticker editor for its text. A web picture is fetched
 * into the cache first.
 */
public class DouTuClipFaceEditActivity extends BaseActivity {
    private static final String EXT_IMG_PATH = "ext_img_path";

    private FaceCropView cropView;
    private GestureCropImageView cropImageView;
    private View nextView;
    private String imgPath;

    /**
     * An empty path opens nothing, so the page is never started without a picture.
     */
    public static void start(Context context, String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        Intent intent = new Intent(context, DouTuClipFaceEditActivity.class);
        intent.putExtra(EXT_IMG_PATH, imgPath);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.bi_face_crop_activity);
        setTitleText("裁剪");
        nextView = setRightText("下一步");
        cropView = (FaceCropView) findViewById(R.id.face_crop_view);
        cropImageView = cropView.getGestureCropImageView();
        // Lets the user zoom up to 15 times the fitted size; rotation is turned off, so the crop
        // is always axis-aligned.
        cropImageView.setMaxScaleMultiplier(15);
        cropImageView.setRotateEnabled(false);
        // With freestyle crop on, the frame's edges can be dragged independently, so the crop need
        // not keep a fixed aspect ratio; the area outside the frame is dimmed with 0x99 (about
        // 60%) opaque black.
        cropView.getImageOverlayView().setFreestyleCropEnabled(true);
        cropView.getImageOverlayView().setShowCropGrid(true);
        cropView.getImageOverlayView().setDimmedColor(0x99000000);
        return true;
    }

    @Override
    public void bindListeners() {
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndEdit();
            }
        });
    }

    @Override
    public void initData() {
        imgPath = getIntent().getStringExtra(EXT_IMG_PATH);
        if (TextUtils.isEmpty(imgPath)) {
            finish();
        } else if (imgPath.startsWith("http")) {
            download(imgPath);
        } else {
            loadImage(imgPath);
        }
    }

    private void download(String url) {
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        if (dir == null) {
            ToastUtil.showError("图片加载失败");
            finish();
            return;
        }
        showLoading();
        // The cache file is named by SignUtil.sign of the URL and placed in the SdTemp cache
        // directory.
        File file = new File(dir, SignUtil.sign(url));
        FileLoader.INSTANCE.downloadFile(file.getAbsolutePath(), url, true, true, new IDownloadListener() {
            @Override
            public void onLoadingStarted(String url) {
            }

            @Override
            public void onLoadingProgressUpdate(String url, int progress) {
            }

            @Override
            public void onLoadingComplete(String url, String result) {
                // The download finishes asynchronously and may report after the page has closed; a
                // destroyed activity must not touch its views or dialogs.
                if (isDestroyed()) {
                    return;
                }
                dismissLoading();
                // result is the downloaded file's path, which then goes through the same local
                // loading as a file path passed in directly.
                loadImage(result);
            }

            @Override
            public void onLoadingFailed(String url, String failMsg) {
                if (isDestroyed()) {
                    return;
                }
                dismissLoading();
                ToastUtil.showError("图片加载失败");
                finish();
            }
        });
    }

    private void loadImage(String path) {
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
        if (dir == null) {
            ToastUtil.showError("图片加载失败");
            finish();
            return;
        }
        // Each load gets a new, time-stamped output file in the DOUTU cache, which
        // cropAndSaveImage later writes the cut-out to.
        File output = new File(dir, "clip_" + System.currentTimeMillis() + ".png");
        try {
            // setImageUri takes both the source and the destination of the crop; a failure here
            // (for example, an unreadable file) closes the page after an error toast.
            cropImageView.setImageUri(Uri.fromFile(new File(path)), Uri.fromFile(output));
        } catch (Exception e) {
            ToastUtil.showError("图片加载失败");
            finish();
        }
    }

    private void cropAndEdit() {
        showLoadingText("裁剪中...");
        // PNG keeps a transparent background of the source.
        cropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                dismissLoading();
                if (!isDestroyed() && resultUri.getPath() != null) {
                    // The output file's path is handed to the sticker editor; this page stays open
                    // underneath it.
                    DoutuLocalEditActivity.start(DouTuClipFaceEditActivity.this, resultUri.getPath());
                }
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                dismissLoading();
                // On failure the page stays as it is, so the user can adjust the frame and press
                // next again.
                ToastUtil.showError("裁剪失败");
            }
        });
    }
}
