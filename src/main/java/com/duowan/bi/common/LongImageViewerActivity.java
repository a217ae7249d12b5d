/*
 * Shows one long image full screen, taken from an intent extra that may be a remote URL or a local
 * file path. initData reads the path and calls loadImage, and closes the screen if the path is
 * missing. A tap finishes the screen. A long press opens a menu whose save entry asks for storage
 * permission and then copies the cached image into the gallery. onRequestPermissionsResult resumes
 * that save once permission is answered, and the saved flag turns later save requests into a plain
 * success toast.
 */
package com.duowan.bi.common;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.view.subsampling.ImageFileUtils;
import com.duowan.bi.common.view.subsampling.SubsamplingScaleImageView;
import com.duowan.bi.net.ResultCallBack;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.BiMenuDialog;
import com.duowan.bi.view.StringHolder;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;

import java.io.File;

public class LongImageViewerActivity extends BaseActivity {
    private SubsamplingScaleImageView imageView;
    private String imagePath;
    /**
     * Set only by a successful save callback and cleared by a failed one.
     */
    private boolean saved = false;

    /**
     * A constant derived from the simple class name's length (23); onRequestPermissionsResult
     * matches results against it.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = LongImageViewerActivity.class.getSimpleName().length();


    @Override
    public int getPageId() {
        return 3;
    }

    private void saveImageToGallery() {
        if (saved) {
            ToastUtil.showSuccess("图片已保存");
            return;
        }
        showLoadingText("正在保存...");
        // Saves the loader's cached copy for imagePath; a null file means nothing is cached, so
        // the save fails at once.
        File file = ImageFileUtils.getCachedFile(imagePath);
        if (file == null) {
            dismissLoading();
            ToastUtil.showError("保存失败");
            return;
        }
        FileUtils.saveImageToGallery(this, file, UrlStringUtils.toImageFileName(UrlStringUtils.getUrlName(imagePath)), new ResultCallBack() {
            @Override
            public void onResponse(int resultCode, String message) {
                dismissLoading();
                // Result code 1 counts as success; any other code shows the callback's message.
                if (resultCode == 1) {
                    LongImageViewerActivity.this.saved = true;
                    ToastUtil.showSuccess("保存成功");
                } else {
                    LongImageViewerActivity.this.saved = false;
                    ToastUtil.showError(message);
                }
            }
        });
    }

    private void loadImage() {
        imageView.setFitScreen(true);
        imageView.setMinimumScaleType(2);
        // Paths starting with "http", which includes https, go through the network loader with
        // loading UI; anything else is resolved as a local file, and a null file leaves the view
        // empty without a message.
        if (imagePath.startsWith("http")) {
            imageView.loadLongImage(imagePath, new SubsamplingScaleImageView.LLongImageLoadingListener() {
                @Override public void loadingComplete() {
                    dismissLoading();
                }

                @Override public void loadingStart() {
                    showLoadingText("加载中~");
                }

                @Override public void loadingFailed() {
                    dismissLoading();
                    // The warning tells a lost network apart from other load failures.
                    ToastUtil.showWarning(NetUtils.getNetType() == NetUtils.NetType.NULL ? "已中断\n请检查网络链接" : "图片加载失败");
                }
            });
        } else {
            File file = CommonUtils.getFile(imagePath);
            if (file != null) {
                imageView.setImageFile(file.getAbsolutePath());
            }
        }
    }

    @Override public void finish() {
        super.finish();
        // Called after super.finish so the zoom animation replaces the default closing transition.
        overridePendingTransition(R.anim.activity_anim_finish_zoomin, R.anim.activity_anim_finish_zoomout);
    }

    @Override public void bindListeners() {
        super.bindListeners();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                BiMenuDialog biMenuDialog = new BiMenuDialog(LongImageViewerActivity.this);
                biMenuDialog.setMenus(new String[]{"保存图片", "取  消",});
                biMenuDialog.setGravity(Gravity.CENTER);
                biMenuDialog.setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {

                    @Override
                    public void onSelect(BiMenuDialog dialog, StringHolder item, Object tag) {
                        if ("保存图片".equals(item.text)) {
                            // A true result is taken as permission already held, so saving starts
                            // now; otherwise it resumes from onRequestPermissionsResult.
                            if (PermissionUtils.requestStoragePermission(LongImageViewerActivity.this, STORAGE_PERMISSION_REQUEST_CODE)) {
                                saveImageToGallery();
                            }
                        }
                    }
                });
                biMenuDialog.show();
                return false;
            }
        });
    }

    @Override public boolean initViews() {
        setContentView(R.layout.long_image_viewer_activity);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.long_img_view);
        return true;
    }

    @Override public void initData() {
        super.initData();
        imagePath = getIntent().getStringExtra("img_path");
        if (imagePath != null) {
            loadImage();
        } else {
            ToastUtil.showError("图片加载失败！");
            finish();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request-code match is passed in with the results; any outcome not judged granted
        // shows the storage-denied dialog instead of saving.
        if (PermissionUtils.isPermissionGranted((STORAGE_PERMISSION_REQUEST_CODE == requestCode), permissions, grantResults)) {
            saveImageToGallery();
        } else {
            PermissionUtils.showStorageDeniedDialog(this);
        }
    }

    /**
     * imgPath may be a remote URL or a local file path; see loadImage.
     */
    public static void start(Context context, String imgPath) {
        Intent intent = new Intent(context, LongImageViewerActivity.class);
        // initData reads this same "img_path" key back.
        intent.putExtra("img_path", imgPath);
        context.startActivity(intent);
    }
}
