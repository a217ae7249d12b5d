/*
 * Shows an image whose URL, title, GIF flag and bar info arrive as intent extras, and lets the
 * user share it, save it to the gallery or open it full screen. initViews reads the extras and
 * fixes the size limits, and initData starts the Fresco load. The controller listener then resizes
 * the preview to fit those limits and reveals the share and save buttons only after a successful
 * load. Every click goes through one onClick that first requires storage permission and resolves
 * the loaded image to a local file. Share and save actions, and leaving the page, are reported to
 * the statistics helpers.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.duowan.bi.entity.MaterialBarInfo;
import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.ShareReportRequest;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.tool.view.MaterialResultRelatedLayout;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.FileActionUtils;
import com.duowan.bi.view.BaseDialog;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.Method;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MaterialEditNormalResutlActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView previewPic;
    private Button shareButton, saveButton;
    /**
     * Registered with ShareManager in initData with index 2 and unregistered in onDestroy.
     */
    private IndexedView resultListener;
    private MaterialResultRelatedLayout relatedLayout;
    private View divider;

    private String url;
    private String name;
    private String biId;
    private boolean isGif;
    private MaterialBarInfo barInfo;

    /**
     * Read from the "from_flag" extra and passed unchanged to every MaterialStatReporter call.
     */
    private int fromFlag = 0;

    /**
     * Pixel bounds for the preview, set in initViews and read by the controller listener when it
     * scales the loaded image.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Handles the load result: failure or missing image info ends loading with a warning, and
     * success sizes the preview and shows the buttons.
     */
    private ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFailure(String id, Throwable throwable) {
            dismissLoading();
            ToastUtil.showWarning("加载失败，请重新生成");
            MobclickAgent.onEvent(MaterialEditNormalResutlActivity.this, "materialEditNormalResultImgFail");
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            dismissLoading();
            if (imageInfo == null) {
                ToastUtil.showWarning("加载失败，请重新生成");
                MobclickAgent.onEvent(MaterialEditNormalResutlActivity.this, "bidownloaderror", url);
                return;
            }
            int actualWidth = imageInfo.getWidth();
            int actualHeight = imageInfo.getHeight();
            int newWidth;
            int newHeight;
            // Fits the image inside the bounds while keeping its aspect ratio. With bounds
            // 1060x1050, an 800x600 image gives height 600*1060/800=795, which fits, so 1060x795.
            // A 600x1200 image gives 2120, which is too tall, so width 600*1050/1200=525 and the
            // size is 525x1050.
            if (actualHeight * maxWidth / actualWidth <= maxHeight) {
                newWidth = maxWidth;
                newHeight = actualHeight * maxWidth / actualWidth;
            } else {
                newWidth = actualWidth * maxHeight / actualHeight;
                newHeight = maxHeight;
            }
            // The load can finish after the activity is gone, so views are left untouched then.
            if (isDestroyed()) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
            layoutParams.topMargin = (int) DensityUtil2.dpToPx(MaterialEditNormalResutlActivity.this, 20.0F);
            layoutParams.bottomMargin = (int) DensityUtil2.dpToPx(MaterialEditNormalResutlActivity.this, 30.0F);
            previewPic.setLayoutParams(layoutParams);
            // The preview only becomes clickable for static images, so the full-screen viewer
            // branch in onClick is never reached for GIFs.
            if (!isGif) {
                previewPic.setClickable(true);
                previewPic.setOnClickListener(MaterialEditNormalResutlActivity.this);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                }
            });

        }
    };

    private void bindBarInfo() {
        // The divider is shown only when bar info exists and has a non-empty action URL.
        // relatedLayout receives the bar info even when it is null.
        int barVisible = barInfo != null && !TextUtils.isEmpty(barInfo.getActionurl()) ? View.VISIBLE : View.GONE;
        divider.setVisibility(barVisible);
        relatedLayout.setBarInfo(barInfo);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_edit_normal_result_activity);
        previewPic = findViewById(R.id.preview_pic_sdv);
        shareButton = findViewById(R.id.share_btn);
        saveButton = findViewById(R.id.save_btn);
        relatedLayout = findViewById(R.id.related_item);
        divider = findViewById(R.id.divider);

        // The buttons stay hidden until the image has loaded, so share and save cannot run on an
        // image that is not there.
        shareButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        isGif = intent.getBooleanExtra("is_gif", false);
        url = intent.getStringExtra("url");
        biId = intent.getStringExtra("bi_id");
        fromFlag = intent.getIntExtra("from_flag", 0);
        barInfo = (MaterialBarInfo) intent.getSerializableExtra("bar_info");
        // Without a URL there is nothing to load, so setup stops before the title and size limits
        // are set.
        if (TextUtils.isEmpty(url))
            return false;

        setTitleText(name);
        //图片宽高最大值
        maxWidth = getWindowManager().getDefaultDisplay().getWidth() - (int) DensityUtil2.dpToPx(this, 20.0F);
        maxHeight = (int) DensityUtil2.dpToPx(this, 350.0F);

        return true;
    }

    @Override
    public void initData() {
        bindBarInfo();
        showLoadingText("装逼图装载中");

        Uri uri = Uri.parse(url);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(true)
                .build();
        previewPic.setController(controller);
        // The preview stays non-clickable until onFinalImageSet enables it for a static image.
        previewPic.setClickable(false);

        resultListener = new IndexedView(this);
        resultListener.setIndex(2);
        ShareManager.getInstance().addShareUIListener(resultListener);
    }


    @Override
    public void onClick(View view) {
        // When permission is missing, the click is dropped. After the user grants it,
        // onRequestPermissionsResult only reloads the image, so the user must tap again.
        if (!PermissionUtils.requestStoragePermission(this, 2)) {
            return;
        }
        // Every action works on a local file taken from the loaded preview, so a null result stops
        // all three branches.
        final File sourceFile = CommonUtils.getImageFile(previewPic, url);
        if (sourceFile == null) {
            ToastUtil.showWarning("图片获取异常，请重试");
            return;
        }
        switch (view.getId()) {
            case R.id.share_btn:
                MaterialStatReporter.report(ShareReportRequest.materialEditResultStat(), biId, 1, false, fromFlag);
                String fileExtension = getFileExtension(url);
                // The copy sits next to the source, named after it with "_bak" and the URL's
                // extension appended.
                File backupFile = new File(sourceFile.getParent(), sourceFile.getName() + "_bak" + fileExtension);
                LogUtil.debug((Object) backupFile.getAbsolutePath());
                FileUtils.copyFile(sourceFile, backupFile, new TaskExecutor.Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean success) {
                        File shareFile;
                        // If the copy fails or reports null, the original file is shared instead.
                        if (success != null && success) {
                            shareFile = backupFile;
                        } else {
                            shareFile = sourceFile;
                        }
                        BaseDialog dialog = new BaseDialog(MaterialEditNormalResutlActivity.this);

                        ShareEntity.Builder entityBuilder = new ShareEntity.Builder()
                                .setImageFile(shareFile)
                                .setId("Material_edit_normal_result")
                                .setContentType(isGif ? 3 : 1);

                        // The QQ entity is set to null, and the Qzone slot gets an entity only for
                        // static images.
                        ShareEntity wxEntity = entityBuilder.setPlatform(1).setShareType(2).build();
                        ShareEntity wxQuanEntity = entityBuilder.setPlatform(2).setWxScene(0).build();
                        ShareEntity qDongTaiEntity = !isGif ? entityBuilder.setPlatform(2).setWxScene(1).build() : null;
                        dialog.setQqEntity((ShareEntity) null);
                        dialog.setWxEntity(wxEntity);
                        dialog.setWxMomentsEntity(wxQuanEntity);
                        dialog.setQzoneEntity(qDongTaiEntity);

                        // The "more" button is disabled and has no listener when FileActionUtils
                        // reports that files cannot be opened.
                        boolean openEnabled = FileActionUtils.canOpenFile();
                        dialog.getMoreButton().setEnabled(openEnabled);
                        dialog.getMoreButton().setOnClickListener(openEnabled ? new OpenFileClickListener(MaterialEditNormalResutlActivity.this, shareFile) : null);

                        dialog.show();
                    }
                });
                MobclickAgent.onEvent(this, "shareclick");
                break;
            case R.id.save_btn:
                MobclickAgent.onEvent(this, "savegalleryclick");
                MaterialStatReporter.report(ShareReportRequest.materialEditResultStat(), biId, 2, false, fromFlag);
                showLoadingText("保存图片中");
                // A loading text covers the save and is dismissed in the callback. On failure, the
                // returned code and message are shown to the user.
                FileUtils.saveToGallery(sourceFile, name, isGif, null, new TaskExecutor.Callback3<Boolean, Integer, String>() {
                    @Override
                    public void onCallback(Boolean result, Integer code, String message) {
                        dismissLoading();
                        if (result) {
                            ToastUtil.showInfo("已保存成功\n可在【我 - 已保存素材】中查看~");
                        } else {
                            ToastUtil.showWarning(String.format(Locale.getDefault(), "保存失败(%s), %s", code, message));
                        }
                    }
                });
                break;
            case R.id.preview_pic_sdv:
                ArrayList<String> list = new ArrayList<>();
                // The viewer gets the local file path, not the remote URL, and starts at index 0.
                list.add(sourceFile.getAbsolutePath());

                ImageViewerActivity.LaunchOption option = new ImageViewerActivity.LaunchOption();
                option.showBottomBar = false;

                ImageViewerLauncher.launch(this, ImageBean.createImageBeans(list, name, 1), 0, getPageId(), option);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for level task type 3 each time the page is created. The result is handled in
        // requestData.
        requestData(3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus is unregistered here, but this class never registers it.
        EventBus.getDefault().unregister(this);

        // If no request is stored under the result-page stat key, a report with action 0 and the
        // flag true is sent. Otherwise the stored entry is removed.
        StatKey statKey = ShareReportRequest.materialEditResultStat();
        ShareReportRequest reportRequest = (ShareReportRequest) StatMaster.get(statKey);
        if (reportRequest == null) {
            MaterialStatReporter.report(ShareReportRequest.materialEditResultStat(), biId, 0, true, fromFlag);
        } else {
            StatMaster.remove(statKey);
        }
        if (resultListener != null) {
            ShareManager.getInstance().removeShareUIListener(resultListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2, the one onClick passes, counts as a grant. Any other result, or a
        // denial, shows the storage-denied dialog.
        if (PermissionUtils.isPermissionGranted(2 == requestCode, permissions, grantResults)) {
            if (url != null)
                CommonUtils.loadImage(previewPic, url);
        } else {
            PermissionUtils.showStorageDeniedDialog(this);
        }
    }

    /**
     * Takes the text from the last dot in the path, keeping the dot. "a/b/pic.gif" gives ".gif".
     * The fallback is ".jpg" when there is no dot, or when the tail is 10 or more characters long,
     * as with ".jpg?token=abcdef".
     */
    private String getFileExtension(String filePath) {
        int position = filePath.lastIndexOf('.');
        if (position != -1) {
            String ext = filePath.substring(position, filePath.length());
            if (ext.length() < 10) {
                return ext;
            }
        }
        return ".jpg";
    }

    @Override
    public void bindListeners() {
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void requestData(int reportType) {
        LevelTaskProto.requestLevelTask(
                reportType,
                new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
                    @Override
                    public Void invoke(LevelTaskProto.LevelTaskResult result) {
                        // The callback may arrive after the page is closed, so it does nothing
                        // then, and a null result is ignored. On success it shows the level-up
                        // prompt, and otherwise it toasts the server message.
                        if (!isDestroyed()) {
                            if (result != null) {
                                if (result.success) {
                                    LevelTaskProto.showLevelUp(MaterialEditNormalResutlActivity.this);
                                } else {
                                    ToastUtil.showInfo(result.message);
                                }
                            }
                        }
                        return null;
                    }
                }
        );
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    /**
     * Static so it holds only the context and file it is given. It opens the chosen share file
     * when the dialog's "more" button is tapped.
     */
    private static class OpenFileClickListener implements View.OnClickListener {

        Context context;
        File file;

        public OpenFileClickListener(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            FileActionUtils.openFile(context, file);
        }
    }
}
