/*
 * Shows an image for square cropping with a dimmed face-model overlay on top, then crops it, saves
 * a grayscale thumbnail next to the cropped file, and reports both paths. The input, output and
 * overlay URIs, the overlay padding, the source type and the request code all come from the launch
 * intent. Results go out through finishWithResult, as a CropResultEvent on the EventBus for source
 * types 2 and 4, or as the activity result for any other type. handleIntent and applyCropOptions
 * use cropImageView and overlayView, which setupCropView assigns, so initViews must run before
 * initData. Runnables posted to the main handler are kept in pendingTask so onDestroy can remove
 * them.
 */
package com.duowan.bi.doutu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.FaceCropView;
import com.duowan.bi.biz.faceclip.ImageOverlayView;
import com.duowan.bi.biz.faceclip.PathKeys;
import com.duowan.bi.biz.faceclip.PathLabels;
import com.duowan.bi.biz.faceclip.ResultPathInfo;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.CropResultEvent;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.TaskExecutor;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FaceCropActivity extends BaseActivity {
    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    private TextView confirmView;

    private Bitmap.CompressFormat outputFormat = COMPRESS_FORMAT;
    private int compressQuality = 100;
    /**
     * Defaults to 2 when the intent has no "ext_from" extra, which selects event delivery in
     * finishWithResult.
     */
    private int sourceType = 2;
    private int requestCode;
    private String inputPath;
    /**
     * Holds only the runnable posted most recently, so onDestroy can remove only that one.
     */
    private Runnable pendingTask;
    private FaceCropView faceCropView;
    private GestureCropImageView cropImageView;
    private ImageOverlayView overlayView;

    /**
     * Needs both an input and an output URI. If either is missing, or loading the images throws,
     * the activity finishes without showing anything; a thrown error is also reported with result
     * code 111.
     */
    private void handleIntent(@NonNull Intent intent) {
        Uri uri = intent.getParcelableExtra("com.duowan.android.faceclipper.InputUri");
        Uri output = intent.getParcelableExtra("com.duowan.android.faceclipper.OutputUri");
        Uri overlayImageInputUri = intent.getParcelableExtra("com.duowan.android.faceclipper.OverlayImageInputUri");
        sourceType = intent.getIntExtra("ext_from", 2);
        requestCode = intent.getIntExtra("request_code", -1);
        // An empty string stands in for a missing input URI, because this path is carried
        // unchanged in every CropResultEvent.
        inputPath = (uri == null ? "" : uri.getPath());
        // Crop options are applied before the image is set, so the scale limit and padding are
        // already in place when the image loads.
        this.applyCropOptions(intent);
        if (uri != null && output != null) {
            try {
                cropImageView.setImageUri(uri, output);
                if (overlayImageInputUri != null) {
                    overlayView.setImageUri(overlayImageInputUri);
                }
            } catch (Exception e) {
                reportError(e);
                finish();
            }
            // Returning here skips the finish() below, which is reached only when a URI is
            // missing.
            return;
        }
        finish();
    }

    private void setupCropView() {
        faceCropView = (FaceCropView) findViewById(R.id.face_crop_view);
        cropImageView = faceCropView.getGestureCropImageView();
        // A ratio of 1 keeps the crop area square.
        cropImageView.setTargetAspectRatio(1);
        overlayView = faceCropView.getImageOverlayView();
        overlayView.setDrawDimmedLayer(true);
        overlayView.setDimmedColor(Color.parseColor("#30000000"));
    }

    @Override
    public void bindListeners() {
        // Registers for the AddFaceEvent handler below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceCropActivity.this.cropAndSave();
            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.bi_face_crop_activity);
        setTitleText("手动识别");
        confirmView = setRightText("完成");
        setupCropView();
        return true;
    }

    @Override
    public void initData() {
        handleIntent(getIntent());
        CommonUtils.getCacheDirectory(CommonUtils.CacheFileType.SdTemp);
    }

    /**
     * Cropping runs asynchronously through the callback below, and the loading text stays up until
     * the grayscale step ends. On success the cropped file and a grayscale copy are packed into a
     * single ResultPathInfo.
     */
    protected void cropAndSave() {
        showLoadingText("识别中...");
        cropImageView.cropAndSaveImage(outputFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                if (resultUri.getPath() == null) {
                    return;
                }
                final String imagePath = resultUri.getPath();
                // Cuts the extension and appends "bw.png", so for example /cache/face_crop_17.jpg
                // gives /cache/face_crop_17bw.png in the same directory.
                String grayImagePath = imagePath.substring(0, imagePath.lastIndexOf(".")) + "bw.png";
                ImageUtil.saveGrayscaleThumbnail(imagePath, grayImagePath, new ImageUtil.Callback() {
                    @Override
                    public void onFail() {
                        dismissLoading();
                        ToastUtil.show("识别失败");
                    }

                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        final ResultPathInfo pathInfo = new ResultPathInfo();
                        // The original path is recorded under ORIGINAL_SET, and under GRAY_SET as
                        // well, next to the grayscale path.
                        pathInfo.appendFilePath(PathKeys.ORIGINAL_SET, PathLabels.ORIGINAL, imagePath);
                        pathInfo.appendFilePath(PathKeys.GRAY_SET, PathLabels.GRAY, grayImagePath);
                        pathInfo.appendFilePath(PathKeys.GRAY_SET, PathLabels.ORIGINAL, imagePath);
                        final ArrayList<ResultPathInfo> pathList = new ArrayList<ResultPathInfo>();
                        pathList.add(pathInfo);
                        // Finishing is posted to the main handler instead of being called inline,
                        // and it is stored so onDestroy can cancel it if the activity goes away
                        // first.
                        pendingTask = new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult(CropResultEvent.RESULT_SUCCESS, pathList);
                            }
                        };
                        TaskExecutor.getMainHandler().post(pendingTask);
                    }
                });
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                // The failed result is posted for later, while finish() is called right away.
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(CropResultEvent.RESULT_FAILED, null);
                    }
                };
                TaskExecutor.getMainHandler().post(pendingTask);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key reports a cancel through the same path as the title-bar back button.
        this.finishWithResult(CropResultEvent.RESULT_CANCELED, null);
    }

    @Override
    protected void onDestroy() {
        if (pendingTask != null) {
            TaskExecutor.getMainHandler().removeCallbacks(pendingTask);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Subscribe
    public void onEventMainThread(AddFaceEvent faceEvent) {
        finish();
    }

    @Override
    protected void onBackClicked() {
        this.finishWithResult(CropResultEvent.RESULT_CANCELED, null);
    }

    private void applyCropOptions(@NonNull Intent intent) {
        // Allows zooming up to 15 times the base scale.
        cropImageView.setMaxScaleMultiplier(15);

        //裁剪框内边距为屏幕宽度减去传入的参数，不小于0
        int overlayPadding = intent.getIntExtra("crop_img_overlay_padding", 0);
        // For example, a 1080 px screen and an extra of 300 give a padding of 780, while an extra
        // of 1200 gives -120, which is clamped to 0.
        int cropTop = ScreenUtil.getScreenWidth() - overlayPadding;
        overlayPadding = cropTop < 0 ? 0 : cropTop;
        overlayView.setPaddingInCropRect(overlayPadding);
    }

    protected void reportError(Throwable throwable) {
        // Only sets the result. The caller finishes the activity.
        this.setResult(111, (new Intent()).putExtra("com.duowan.android.faceclipper.Error", throwable));
    }

    /**
     * For source types 2 and 4 the event carries the request code, the result type, the source
     * type, fromSelect false, the input path and the list. Any other source returns the list under
     * "crop_detect_result", with resultType as the result code. Every branch finishes the
     * activity.
     */
    private void finishWithResult(int resultType, ArrayList<ResultPathInfo> resultList) {
        if (sourceType == 2 || sourceType == 4) {
            CropResultEvent event = new CropResultEvent(requestCode, resultType, sourceType, false, inputPath, resultList);
            EventBus.getDefault().post(event);
        } else {
            setResult(resultType, new Intent().putExtra("crop_detect_result", resultList));
        }
        finish();
    }
}
