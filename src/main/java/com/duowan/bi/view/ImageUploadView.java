/*
 * Shows a tappable square avatar image and lets the user replace it from the album, the camera or
 * an online image library, then uploads the chosen file. A click opens a menu; the album and
 * camera entries first check runtime permissions, and the selector, crop and library screens
 * report back through onRequestPermissionsResult and onActivityResult, which the host Activity
 * must forward because a View does not receive them. A successful result stores the file path in
 * localPath, previews it, and by default uploads it. When the upload finishes, avatarNetPath holds
 * the resolved network address and the image is reloaded from it.
 */
package com.duowan.bi.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.UploadResourceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.dralavo.commonutil.util.LogUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageUploadView extends RelativeLayout implements View.OnClickListener {
    /**
     * Host Activity, resolved once in the constructor and used for dialogs, permission checks, the
     * library screen and the crop screen.
     */
    private Activity activity;
    private SimpleDraweeView avatarView;
    private ImageView tagIcon;
    /**
     * Path of the most recently selected image; null until a selection arrives, and an upload
     * attempted while it is null fails through the listener.
     */
    private String localPath;
    private IDownloadListener uploadListener;
    /**
     * With false the menu has two entries, album and camera; true adds the online library entry at
     * the front.
     */
    private boolean showOnlineLibrary = false;
    /**
     * Filled only after an upload completes with a non-empty result, so it stays null until then.
     */
    private String avatarNetPath;

    public String getAvatarNetPath() {
        return avatarNetPath;
    }

    public SimpleDraweeView getSimpleDraweeView() {
        return avatarView;
    }

    public ImageView getTagIcon() {
        return tagIcon;
    }

    public ImageUploadView(Context context) {
        this(context, null);
    }

    public ImageUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before the lookups below, or findViewById would return null.
        inflate(context, R.layout.phone_user_avatar_layout, this);
        activity = AppContextHolder.getActivity(getContext());
        avatarView = (SimpleDraweeView) findViewById(R.id.img_sdv);
        tagIcon = (ImageView) findViewById(R.id.tag_iv);
        // The whole view is the click target, so a tap anywhere on it opens the source menu.
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        showSourceDialog();
    }

    protected void showSourceDialog() {
        String[] sources;
        if (showOnlineLibrary) {
            sources = new String[]{"在线素材库", "本地相册", "拍  照"};
        } else {
            sources = new String[]{"本地相册", "拍  照"};
        }
        final List<StringHolder> dataList = new ArrayList<>();
        for (int i = 0; i < sources.length; i++) {
            dataList.add(new StringHolder(i, 0, sources[i]));
        }
        BiMenuDialog dialog = new BiMenuDialog(activity);
        dialog.setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {
            @Override
            public void onSelect(BiMenuDialog dialog, StringHolder selected, Object obj) {
                dialog.dismiss();
                // Entries are dispatched by comparing their text, so these literals must match the
                // labels in the arrays above exactly.
                if (selected == null) return;
                if ("在线素材库".equals(selected.text)) {
                    openOnlineLibrary();
                } else if ("本地相册".equals(selected.text)) {
                    // Below Android M permissions are granted at install time, so the check is
                    // skipped and the picker opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Code 5 is also the album selector's result code; the two never clash
                        // because permission results and activity results arrive through separate
                        // callbacks.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    } else {
                        pickLocalImage();
                    }
                } else if ("拍  照".equals(selected.text)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA}, 6);
                    } else {
                        openCamera();
                    }
                }
            }
        });
        dialog.setMenuItems(dataList).setGravity(Gravity.CENTER).show();
    }

    /**
     * Only the first grant result is inspected, since each request asks for a single permission; a
     * denial or an empty array shows the settings prompt instead of retrying.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 5) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {    // 允许
                pickLocalImage();
            } else {
                showPermissionDialog("您关闭了访问存储空间的权限！去手机设置中修改吧~");
            }
        } else if (requestCode == 6) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {    // 允许
                openCamera();
            } else {
                showPermissionDialog("您关闭了访问相机的权限！去手机设置中修改吧~");
            }
        }
    }

    private void showPermissionDialog(String message) {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setMessage(message).setPositiveButtonText("去设置").setNegativeButtonText("取消");
        dialog.setButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Button 1 of this dialog leads to the system permission settings; any other
                // button only closes the dialog.
                if (which == 1) {
                    XiaomiPermissionUtil.openPermissionSettings(activity);
                }
            }
        });
        dialog.show();
    }

    private void pickLocalImage() {
        // Casts the context directly, so this view must be created with an Activity context or the
        // cast throws.
        ResourceSelectorAPI.with((Activity) getContext())
                .loader(ImageSelectorLoader.class)
                .maxSelectCount(1)
                .multiSelect(false)
                .requestCode(5)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(2, "gif")})
                .aspectRatio(1, 1)
                .start();
    }

    private void openOnlineLibrary() {
        ImageViewerLauncher.launch(activity, "ext_image_crop");
    }

    private void openCamera() {
        ResourceSelectorAPI.with((Activity) getContext())
                .loader(ImageSelectorLoader.class)
                .maxSelectCount(1)
                .multiSelect(false)
                .requestCode(3)
                .aspectRatio(1, 1)
                .startCamera();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 5 (album), 3 (camera) and 2 (crop of a library image) all deliver a local file, so
        // they share one path; only the first resource is used.
        if (requestCode == 5 || requestCode == 3 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                List<LocalResource> resources = ResourceSelectorAPI.parseResult(resultCode, data);
                if (resources != null && resources.size() > 0) {
                    String imgPath = resources.get(0).path;
                    if (!TextUtils.isEmpty(imgPath)) {
                        localPath = imgPath;
                        avatarView.setImageURI(Uri.fromFile(new File(imgPath)));
                        // The preview is shown before uploading, so the user sees the local image
                        // even if the upload later fails.
                        uploadIfEnabled();
                    }
                }
            }
            // Returning here keeps these codes from reaching the library branch below, whatever
            // the result code.
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Example: a library pick returns code 0 with "ext_image_progress" equal to
            // "ext_image_crop" and a crop path; that path is sent to the crop screen, whose result
            // returns as code 2 and is handled by the first branch.
            if (requestCode == 0) {
                if (data == null) return;

                String action = data.getStringExtra("ext_image_progress");
                if ("ext_image_crop".equals(action)) {
                    String path = data.getStringExtra("ext_material_lib_crop_path");
                    if (!TextUtils.isEmpty(path)) {
                        ResourceSelectorAPI.with(activity)
                                .aspectRatio(1, 1).mode(2).imagePath(path).requestCode(2).startCrop();
                    }
                }
            }
        }
    }

    private boolean uploadAfterSelect = true;

    //设置选择图片后是否要上传, 默认true
    public void setUploadAfterSelect(boolean uploadAfterSelect) {
        this.uploadAfterSelect = uploadAfterSelect;
    }

    /**
     * Called after every successful selection; with uploadAfterSelect false the file is only
     * previewed and the caller can invoke upload later.
     */
    private void uploadIfEnabled() {
        if (uploadAfterSelect) {
            upload(uploadListener);
        }
    }

    public void setUploadListener(IDownloadListener listener) {
        uploadListener = listener;
    }

    /**
     * Uploads whatever localPath holds now, so calling it before any selection reports failure
     * instead of sending a request.
     */
    public void upload(IDownloadListener listener) {
        uploadFile(localPath, listener);
    }

    private void uploadFile(final String sourcePath, final IDownloadListener listener) {
        if (localPath == null) {
            LogUtil.error("AvatarModifyView", "本地头像地址为空");
            if (listener != null)
                listener.onLoadingFailed(sourcePath, "本地头像地址为空");
            return;
        }
        // The task id is the file path, so choosing the same file again cancels the running upload
        // and starts a fresh one.
        FileLoader.INSTANCE.cancel(sourcePath);
        String taskId = sourcePath;
        String url = UploadResourceUtil.getPictureUploadUrl();
        HashMap<String, String> headers = UploadResourceUtil.getUploadHeaders();
        FileLoader.INSTANCE.uploadFile(taskId, url, headers, true, new IDownloadListener() {
            @Override
            public void onLoadingStarted(String uri) {
                if (listener != null)
                    listener.onLoadingStarted(uri);
            }

            @Override
            public void onLoadingFailed(String uri, String message) {
                if (listener != null)
                    listener.onLoadingFailed(uri, message);
            }

            @Override
            public void onLoadingComplete(String uri, String result) {
                // The server result is resolved into a full network path before it is stored and
                // used to reload the image.
                if (!TextUtils.isEmpty(result)) {
                    avatarNetPath = result;
                    avatarNetPath = CommonUtils.resolveNetPath(avatarNetPath);
                    ImageSelectorUtil.loadImage(avatarView, avatarNetPath);
                }
                // The caller's listener is told of completion even when the result is empty and
                // avatarNetPath was left unchanged.
                if (listener != null) {
                    listener.onLoadingComplete(uri, result);
                }
            }

            @Override
            public void onLoadingProgressUpdate(String uri, int progress) {
                if (listener != null)
                    listener.onLoadingProgressUpdate(uri, progress);
            }
        });
    }
}
