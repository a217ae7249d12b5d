/*
 * Result page for a detected face: it shows the first detection result, uploads that result's
 * files and submits them as a new face object, or lets the user recrop the face by hand. initData
 * binds the first ResultPathInfo into uploadBean. The complete button runs uploadFaceObj, whose
 * file uploads report back through the IDownloadListener callbacks; when pendingUploadCount
 * reaches zero, submitFaceObj sends the request and opens the recommend page. The error link runs
 * prepareOverlayAndCrop, which opens FaceCropActivity, and the CropResultEvent it sends back over
 * EventBus rebinds the result. The uploading flag decides how back presses are handled.
 */
package com.duowan.bi.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.PathKeys;
import com.duowan.bi.biz.faceclip.PathLabels;
import com.duowan.bi.biz.faceclip.ResultPathInfo;
import com.duowan.bi.doutu.FaceCropActivity;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.CropResultEvent;
import com.duowan.bi.ebevent.FaceSelectEvent;
import com.duowan.bi.entity.FaceObjUploadBean;
import com.duowan.bi.entity.ManageMyFaceObjListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.ManageFaceObjListRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UploadResourceUtil;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatWinFaceObjCreateResultActivity extends BaseActivity implements View.OnClickListener, IDownloadListener {
    /**
     * Number of file uploads still awaiting a callback; uploadFaceObj sets it and onUploadFinished
     * lowers it, and reaching zero ends the batch.
     */
    private volatile int pendingUploadCount;

    private SimpleDraweeView faceClipImage;
    private TextView faceClipErrorView;
    private TextView completeView;

    /**
     * Detection results from the launching intent; only the first entry is shown and uploaded.
     */
    private ArrayList<ResultPathInfo> detectResults;
    /**
     * Files and URLs of the face being created; every successful bindDetectResult rebuilds it, so
     * a manual recrop replaces it.
     */
    private FaceObjUploadBean uploadBean;
    /**
     * Latest runnable scheduled for the recrop flow; OverlayPrepTask overwrites it with the
     * main-thread step it posts.
     */
    Runnable pendingTask;

    /**
     * A fromSource of "from_fw" changes the complete label and makes back open the leave dialog;
     * detectSrcPath is the source image handed to the crop page.
     */
    private String fromSource, detectSrcPath;
    /**
     * True while uploading or submitting; onBackClicked then asks before leaving.
     */
    private boolean uploading = false;

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void bindListeners() {
        faceClipErrorView.setOnClickListener(this);
        completeView.setOnClickListener(this);
    }

    @Override
    public boolean initViews() {
        // Registered here and unregistered in onDestroy, so crop results and add-face events reach
        // this page only while it exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.new_create_face_obj_activity);

        faceClipImage = (SimpleDraweeView) findViewById(R.id.face_clip_img);
        faceClipErrorView = (TextView) findViewById(R.id.face_clip_error_tv);
        // Underlines the error text so it reads as a link.
        faceClipErrorView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        completeView = (TextView) findViewById(R.id.complete_tv);

        return true;
    }

    @Override
    public void initData() {
        setTitleText("新建斗图对象");
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getStringExtra("ext_from");
            detectSrcPath = intent.getStringExtra("detect_src");
            detectResults = (ArrayList<ResultPathInfo>) intent.getSerializableExtra("ext_detect_result");
            // For example, an ext_from of "from_fw" gives the label "GO"; any other value gives
            // the other label.
            completeView.setText("from_fw".equals(this.fromSource) ? "GO" : "完成");
        }
        // Missing, empty or unusable results end the page with a toast instead of showing a blank
        // result.
        if (this.detectResults != null && this.detectResults.size() > 0
                && bindDetectResult(detectResults.get(0))) {
            return;
        }
        ToastUtil.showText("人脸识别失败\n请重新生成");
        this.finish();
    }

    /**
     * Needs the original image path and both the original and gray entries of the gray set; if any
     * of them is empty, it returns false and leaves uploadBean and the image unchanged.
     */
    private boolean bindDetectResult(ResultPathInfo resultPathInfo) {
        boolean result = false;
        String imgPath = resultPathInfo.getFilePath(PathKeys.ORIGINAL_SET,
                PathLabels.ORIGINAL);
        String colorFace = resultPathInfo.getFilePath(PathKeys.GRAY_SET,
                PathLabels.ORIGINAL);
        String grayFace = resultPathInfo.getFilePath(PathKeys.GRAY_SET, PathLabels.GRAY);

        if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(colorFace) && !TextUtils.isEmpty(grayFace)) {
            result = true;
            uploadBean = new FaceObjUploadBean(imgPath, colorFace,
                    grayFace);
            ImageSelectorUtil.loadImage(faceClipImage, imgPath);
        }
        return result;
    }

    private void prepareOverlayAndCrop() {
        File cacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        // Without a source image or a usable temp cache dir there is nothing to crop, so the page
        // closes.
        if (TextUtils.isEmpty(detectSrcPath) || cacheDir == null || !cacheDir.exists()) {
            finishWithResult(Activity.RESULT_CANCELED, false, null, null);
            return;
        }

        // The overlay has a fixed name in the cache, e.g. <cache>/face_model_.png, so once written
        // it is reused on later recrops.
        final String overlayPath = cacheDir.getAbsolutePath() + File.separator + "face_model_.png";
        final File overlayFile = new File(overlayPath);
        if (!overlayFile.exists()) {
            // the overlay image is written to the cache first, then the crop page is opened
            pendingTask = new OverlayPrepTask(this, overlayPath, cacheDir, overlayFile);
            TaskExecutor.execute(pendingTask);
        } else {
            // The overlay is already on disk, so the padding width comes from the drawable's
            // intrinsic width and the crop page is opened on the main thread.
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    startFaceCrop(cacheDir, overlayFile, getResources().getDrawable(R.drawable.face_modle_bg).getIntrinsicWidth());
                }
            };
            TaskExecutor.getMainHandler().post(pendingTask);
        }
    }

    private void showLeaveDialog() {
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this);
        confirmDialog2.setMessage("还差1步！表情立刻换脸！").setLeftButtonText("离开")
                .setRightButtonText("那就继续吧~").setLeftButtonTextColor(0xFF999999).setRightButtonTextColor(0xFF333333);
        confirmDialog2.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A which of 0 is the left button, which leaves; the other button starts the
                // upload.
                if (which == 0) {
                    finish();
                } else {
                    uploadFaceObj(uploadBean);
                }
                dialog.dismiss();
            }
        });
        confirmDialog2.show();
    }

    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    @Override
    public void onClick(View v) {
        // The error link starts a manual recrop; the complete button starts the upload.
        if (v == faceClipErrorView) {
            prepareOverlayAndCrop();
            StatisticsUtil2.onEvent(this, "ContactGuideDiscernResultPageFailBtnClink");
        } else if (v == completeView) {
            uploadFaceObj(uploadBean);
            StatisticsUtil2.onEvent(this, "ContactGuideDiscernResultPageGoBtnClick");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CropResultEvent evt) {
        // Ignores null, already handled and cancelled events.
        if (null == evt || evt.isHandled()) {
            return;
        }
        if (evt.getResultCode() == CropResultEvent.RESULT_CANCEL) {
            return;
        }
        // Only crop results this page requested are handled: startFaceCrop sends request code
        // REQUEST_FACE_CROP and ext_from 4.
        if (evt.getRequestCode() == CropResultEvent.REQUEST_FACE_CROP && evt.getFrom() == 4) {
            if (evt.getResultCode() == CropResultEvent.RESULT_SUCCESS) {
                ArrayList<ResultPathInfo> tmpDetectResults = evt.getResultPathInfos();
                // A usable first result rebinds uploadBean and the image; any other outcome falls
                // through to the failure toast.
                if (tmpDetectResults != null && tmpDetectResults.size() > 0 && bindDetectResult(tmpDetectResults.get(0))) {
                    return;
                }
            }
            ToastUtil.showText("手动识别失败\n请尝试重新生成");
        }
    }

    @Subscribe
    public void onEventMainThread(AddFaceEvent evt) {
        // Any AddFaceEvent closes this page.
        finish();
    }

    @Override
    public void onLoadingStarted(String s) {

    }

    @Override
    public void onLoadingProgressUpdate(String s, int i) {

    }

    /**
     * Synchronized so that the decrement and the zero check happen as one step, even if upload
     * callbacks arrive on different threads. With two files, the first callback leaves 1 and
     * returns. The second leaves 0 and then either submits, when the bean holds a successful
     * upload, or hides loading and offers a full retry.
     */
    private synchronized void onUploadFinished() {
        pendingUploadCount--;
        if (!isUploading()) {
            if (uploadBean.hasUploadSuccess()) {
                submitFaceObj(uploadBean);
            } else {
                dismissLoading();
                showRetryDialog(true);
            }
        }
    }

    @Override
    public void onLoadingComplete(String uri, String path) {
        // Callbacks that arrive after the page is destroyed are dropped, so no submit or dialog
        // runs on a closed page.
        if (!FloatWinFaceObjCreateResultActivity.this.isDestroyed()) {
            String realPath = CommonUtils.parseUploadUrl(path);
            // An upload whose URL cannot be parsed stores nothing but still counts as finished, so
            // the batch can end.
            if (!TextUtils.isEmpty(realPath)) {
                uploadBean.setUrl(uri, realPath);
            }
            onUploadFinished();
        }
    }

    @Override
    public void onLoadingFailed(String s, String s1) {
        if (!FloatWinFaceObjCreateResultActivity.this.isDestroyed()) {
            // A failed upload also lowers the count; whether to submit is decided from the bean
            // once all callbacks are in.
            onUploadFinished();
        }
    }

    private boolean isUploading() {
        return pendingUploadCount > 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void uploadFaceObj(final FaceObjUploadBean bean) {
        // Stops early when there is no network or a batch is still pending, so a second batch is
        // not started on top of the first one's count.
        if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
            ToastUtil.showTextRes(R.string.net_null);
            return;
        }

        if (isUploading()) {
            ToastUtil.showText("正在上传\n斗图头像");
            return;
        }

        if (!FloatWinFaceObjCreateResultActivity.this.isDestroyed()) {
            showLoading();
            // The count is set before any upload starts, so an early callback cannot bring it to
            // zero too soon.
            pendingUploadCount = bean.getNeedUploadCount();
            if (pendingUploadCount > 0) {
                uploading = true;
                // Uploads start off the main thread; each needed file (head, gray face) reports to
                // this activity's listener methods.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (bean.needUploadHead()) {
                            FileLoader.INSTANCE.uploadFile(bean.getHeadFilePath(),
                                    UploadResourceUtil.getPictureUploadUrl(),
                                    UploadResourceUtil.getUploadHeaders(),
                                    true, FloatWinFaceObjCreateResultActivity.this);
                        }
                        if (bean.needUploadGrayFace()) {
                            FileLoader.INSTANCE.uploadFile(bean.getGrayFaceFilePath(),
                                    UploadResourceUtil.getPictureUploadUrl(),
                                    UploadResourceUtil.getUploadHeaders(),
                                    true, FloatWinFaceObjCreateResultActivity.this);
                        }
                    }
                });
            } else {
                // Nothing needs uploading, so the face object is submitted straight away.
                submitFaceObj(bean);
            }
        }
    }

    /**
     * A retry of true repeats the whole upload; false only resubmits the already uploaded bean.
     */
    private void showRetryDialog(final boolean retry) {

        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this);
        confirmDialog2.setMessage("斗图对象新建失败，\n要再试一下吗？").setLeftButtonText("放弃")
                .setRightButtonText("继续上传").setLeftButtonTextColor(0xFF999999).setRightButtonTextColor(0xFF333333);
        confirmDialog2.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    finish();
                } else {
                    // If there is still no network, it shows a toast and reopens the same dialog
                    // instead of trying again.
                    if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                        ToastUtil.showTextRes(R.string.net_null);
                        showRetryDialog(retry);
                    } else if (retry) {
                        uploadFaceObj(uploadBean);
                    } else {
                        submitFaceObj(uploadBean);
                    }
                }
                dialog.dismiss();
            }
        });
        confirmDialog2.show();
    }

    protected void submitFaceObj(final FaceObjUploadBean bean) {
        // Marks the page busy before the request, so back presses ask first.
        uploading = true;
        showLoading();
        ManageFaceObjListRequest.uploadFaceObj(UserModel.getUid(), bean,
                new ProtoCallback2() {
                    @Override
                    public void onResponse(ProtoResponse response) {
                        // Responses that arrive after destruction are ignored.
                        if (!FloatWinFaceObjCreateResultActivity.this.isDestroyed()) {
                            uploading = false;
                            dismissLoading();
                            ArrayList<ManageMyFaceObjListRsp> rsps = response.getResponse(ManageFaceObjListRequest.class);
                            // Success needs a result code of at least SUCCESS and a non-empty
                            // list. The first entry is then filled with the bean's URLs and local
                            // paths before it is passed on.
                            if (response.resultCode >= ResponseCode2.SUCCESS
                                    && rsps != null && rsps.size() > 0) {
                                ToastUtil.showSuccess("新建成功");
                                rsps.get(0).imgUrl = bean.imgUrl;
                                rsps.get(0).faceColorUrl = bean.colorFaceUrl;
                                rsps.get(0).faceUrl = bean.grayFaceUrl;
                                rsps.get(0).grayFacePath = bean.grayFacePath;
                                rsps.get(0).colorFacePath = bean.colorFacePath;
                                rsps.get(0).imgPath = bean.imgPath;
                                openRecommend(rsps.get(0));
                                // Posted after openRecommend has already called finish; listeners
                                // receive the completed face object.
                                EventBus.getDefault().post(new FaceSelectEvent(rsps.get(0)));
                            } else {
                                // A failed submit offers to resubmit without uploading the files
                                // again.
                                showRetryDialog(false);
                            }
                        }
                    }
                });
    }

    private void openRecommend(ManageMyFaceObjListRsp frontFaceObj) {
        // The recommend page gets the same source image and from value, then this page closes.
        NewCreateFaceObjRecommendActivity.launch(this, frontFaceObj, detectSrcPath, fromSource);
        finish();
    }

    @Override
    protected void onBackClicked() {
        // While busy, only the dialog's left button acts, and it closes the page.
        if (uploading) {
            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this);
            confirmDialog2.setMessage("正在创建中，是否放弃？").setLeftButtonText("是")
                    .setRightButtonText("继续等待").setLeftButtonTextColor(0xFF999999).setRightButtonTextColor(0xFF333333);
            confirmDialog2.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        finish();
                    }
                }
            });
            confirmDialog2.show();
        } else if ("from_fw".equals(fromSource)) {
            showLeaveDialog();
            StatisticsUtil2.onEvent(this, "ContactGuideDiscernResultPageCancleBtnClick");
        } else {
            super.onBackClicked();
        }
    }

    /**
     * Opens FaceCropActivity on detectSrcPath and writes to a fresh file such as
     * <cache>/face_crop_<current millis>.jpg, passing the overlay image and its width as padding.
     * The ext_from of 4 and the request code set here are what onEventMainThread(CropResultEvent)
     * checks for.
     */
    void startFaceCrop(File cacheDir, File overlayFile, int overlayWidth) {
        Intent giftCrop = new Intent(this, FaceCropActivity.class);
        giftCrop.putExtra("com.duowan.android.faceclipper.InputUri", Uri.fromFile(new File(detectSrcPath)));
        String cropFilePath = cacheDir.getAbsolutePath() + File.separator + "face_crop_" + System.currentTimeMillis() + ".jpg";
        giftCrop.putExtra("com.duowan.android.faceclipper.OutputUri", Uri.fromFile(new File(cropFilePath)));
        giftCrop.putExtra("com.duowan.android.faceclipper.OverlayImageInputUri", Uri.fromFile(overlayFile));
        giftCrop.putExtra("crop_img_overlay_padding", overlayWidth);
        giftCrop.putExtra("ext_from", 4);
        giftCrop.putExtra("request_code", CropResultEvent.REQUEST_FACE_CROP);
        startActivity(giftCrop);
    }

    /**
     * Closes the page; the result code and path lists do not change what it does.
     */
    void finishWithResult(int resultCode, boolean pathsValid, ArrayList<String> paths, ArrayList<String> modelPaths) {
        finish();
    }

    /**
     * Launch helper that packs the extras initData reads.
     */
    public static void start(Context context, String fromSource, String detectPath, ArrayList<ResultPathInfo> resultPathInfo) {
        Intent intent = new Intent(context, FloatWinFaceObjCreateResultActivity.class);
        intent.putExtra("ext_from", fromSource);
        intent.putExtra("detect_src", detectPath);
        intent.putExtra("ext_detect_result", resultPathInfo);
        // NEW_TASK lets callers that are not activities, such as a service, start this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
