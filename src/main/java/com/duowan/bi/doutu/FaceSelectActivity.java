/*
 * Receives picked image paths from the launch intent, can downsample the chosen image into the
 * cache, shows it, and then prepares a face-model overlay PNG in the cache and launches
 * FaceCropActivity with it. Each outcome ends in finishWithEvent, which posts a CropResultEvent
 * with request code 65464 and source 4 and then finishes. Crop results come back as
 * CropResultEvents from source 2 or through onActivityResult, and both are forwarded the same way.
 * Steps chain through pendingTask, which onDestroy removes from the main handler, and the
 * destroyed flag stops the downsampling callback after destruction.
 */
package com.duowan.bi.doutu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import bi.photo.draweeview.PhotoDraweeView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.ResultPathInfo;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.CropResultEvent;
import com.duowan.bi.utils.BitmapLoader;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FaceSelectActivity extends BaseActivity {

    private PhotoDraweeView photoView;
    private ImageView faceIconView;
    private ImageView faceDetectView;
    private AnimationDrawable detectAnimation;
    /**
     * Package-private so ModelGenerateTask can replace it. Only the most recently stored runnable
     * is removed in onDestroy.
     */
    Runnable pendingTask;
    /**
     * Set in onDestroy and checked by the downsampling callback before it touches views or
     * finishes.
     */
    private boolean destroyed;
    private Uri selectedUri;
    /**
     * Package-private because ModelFailCallback reads it when it reports a failure.
     */
    String imagePath;
    private int requestCode;
    private int resultCode;

    public FaceSelectActivity() {
        new ArrayList<>();
    }

    /**
     * A non-empty path is displayed and the crop step is scheduled. An empty or null path ends
     * with RESULT_NO_IMAGE.
     */
    private void showSelectedImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            ImageSelectorUtil.displayImage(photoView, imagePath);
            stopDetectAndCrop();
        } else {
            finishWithEvent(CropResultEvent.RESULT_NO_IMAGE, true, imagePath, null);
        }
    }

    /**
     * The model PNG has a fixed name in the cache directory, so it is generated once and reused
     * while the file exists. Either branch ends in startCropActivity, with a model width passed as
     * the overlay padding. A missing path or cache directory ends with RESULT_NO_IMAGE instead.
     */
    private void prepareCrop() {
        final File cacheDir = CommonUtils.getCacheDirectory(CommonUtils.CacheFileType.SdTemp);
        if (TextUtils.isEmpty(imagePath) || cacheDir == null || !cacheDir.exists()) {
            finishWithEvent(CropResultEvent.RESULT_NO_IMAGE, true, imagePath, null);
        } else {
            final String modelPath = cacheDir.getAbsolutePath() + File.separator + "face_model_.png";
            final File modelFile = new File(modelPath);
            if (!modelFile.exists()) {
                pendingTask = new ModelGenerateTask(this, modelPath, cacheDir, modelFile);
                TaskExecutor.execute(pendingTask);
            } else {
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        // When the cached model is reused, the width comes from the drawable's
                        // intrinsic width rather than from a decoded bitmap.
                        int modelWidth = getResources().getDrawable(R.drawable.face_modle_bg).getIntrinsicWidth();
                        startCropActivity(cacheDir, modelFile, modelWidth);
                    }
                };
                TaskExecutor.getMainHandler().post(pendingTask);
            }
        }
    }

    private void stopDetectAndCrop() {
        // UI teardown and prepareCrop run as one posted step on the main handler, after
        // showSelectedImage has set the image on the photo view.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                detectAnimation.stop();
                faceDetectView.clearAnimation();
                faceIconView.setVisibility(View.GONE);
                faceDetectView.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
                prepareCrop();
            }
        };
        TaskExecutor.getMainHandler().post(pendingTask);
    }

    @Override
    public void finish() {
        super.finish();
        // The fade applies to every finish, including the ones made through finishWithEvent.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both size extras default to 300, the same default that launchSelect writes.
            int imageSide = intent.getIntExtra("max_img_x", 300);
            int imageSideY = intent.getIntExtra("max_img_y", 300);
            requestCode = intent.getIntExtra("request_code", -1);
            resultCode = intent.getIntExtra("result_code", -1);
            ArrayList<String> resultImagePath = intent.getStringArrayListExtra("ext_result_image_path");
            File dirCaches = CommonUtils.getCacheDirectory(CommonUtils.CacheFileType.SdTemp);
            if (resultImagePath != null && resultImagePath.size() > 0) {
                // Only the first path becomes selectedUri. The requestCode 4 branch of
                // handleResultList uses it.
                selectedUri = Uri.parse(resultImagePath.get(0));
            }
            onSelectResult(requestCode, resultCode, resultImagePath);
        } else {
            ToastUtil.show("参数错误");
            // Without an intent there is no request code to reply with, so the screen just closes
            // after the toast.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request code 65464 is handled. Any other code is ignored.
        if (requestCode == 65464) {//来自裁剪界面
            this.handleCropResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (pendingTask != null) {
            TaskExecutor.getMainHandler().removeCallbacks(pendingTask);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(CropResultEvent cropResultEvent) {
        if (cropResultEvent != null) {
            // Only events from the crop screen, which uses source 2, are forwarded. The events
            // this activity posts itself use source 4, so they don't loop back here.
            if (cropResultEvent.getRequestCode() == 65464 && cropResultEvent.getFrom() == 2) {
                this.finishWithEvent(cropResultEvent.getResultCode(), cropResultEvent.isFromSelect(), imagePath, cropResultEvent.getResultList());
            }
        }
    }

    /**
     * Chooses the image by request code. For example, paths [a, b, c] give c for code 2 (the last
     * entry), but a for code 4 (selectedUri, taken from index 0). With code 2, an empty list does
     * nothing and a null list fails. Any other code does nothing.
     */
    private void handleResultList(int requestCode, int resultCode, final List<String> resultList) {
        if (requestCode == 2) {
            if (resultList != null) {
                if (resultList.size() > 0) {
                    setImagePath(resultList.get(resultList.size() - 1));
                    showSelectedImage();
                }
            } else {
                finishWithEvent(CropResultEvent.RESULT_FAILED, true, imagePath, null);
            }
        } else if (requestCode == 4) {
            if (selectedUri != null) {
                final String path = selectedUri.getPath();
                final int scale = BitmapLoader.getSampleScale(path);
                // A sample scale of 0 means the original file is used as is. Any other value
                // writes a downsampled copy on a background thread first.
                if (scale != 0) {
                    final File fileDir = CommonUtils.getCacheDirectory(CommonUtils.CacheFileType.SdTemp);
                    if (fileDir != null && fileDir.exists()) {
                        pendingTask = new Runnable() {

                            @Override
                            public void run() {
                                // The copy is named by the current time in milliseconds, with no
                                // extension, inside the cache directory.
                                final File scaledFile = new File(fileDir, "" + System.currentTimeMillis());
                                final boolean saved = BitmapLoader.saveScaled(path, scale, scaledFile.getAbsolutePath());
                                TaskExecutor.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The save runs off the main thread, so the activity may
                                        // already be destroyed when this runs. No further UI work
                                        // or event is done then.
                                        if (destroyed) {
                                            return;
                                        }
                                        if (saved) {
                                            // From here on, the selected URI points to the scaled
                                            // copy instead of the picked file.
                                            selectedUri = Uri.fromFile(scaledFile);
                                            final String scaledFilePath = selectedUri.getPath();
                                            setImagePath(scaledFilePath);
                                            showSelectedImage();
                                        } else {
                                            finishWithEvent(CropResultEvent.RESULT_FAILED, true, imagePath, null);
                                        }
                                    }
                                });
                            }
                        };
                        TaskExecutor.execute(pendingTask);
                    } else {
                        finishWithEvent(CropResultEvent.RESULT_FAILED, true, imagePath, null);
                    }
                } else {
                    setImagePath(path);
                    showSelectedImage();
                }
            } else {
                finishWithEvent(CropResultEvent.RESULT_FAILED, true, imagePath, null);
            }
        }
    }

    private void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void bindListeners() {
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.face_select_activity);
        photoView = (PhotoDraweeView) findViewById(R.id.pic_pdv);
        faceIconView = (ImageView) findViewById(R.id.face_icon_iv);
        faceDetectView = (ImageView) findViewById(R.id.face_detect_iv);
        faceDetectView.setImageResource(R.drawable.face_detect_anim);
        detectAnimation = (AnimationDrawable) faceDetectView.getDrawable();
        return true;
    }

    @Subscribe
    public void onEventMainThread(AddFaceEvent addFaceEvent) {
        finish();
    }

    @Override
    public int getPageId() {
        return 0;
    }

    /**
     * Size limits of zero or below are replaced with 300, so for example maxX 0 and maxY 500 are
     * sent as 300 and 500. The old path list is passed through as the selection result.
     */
    public static void launchSelect(Activity context, int maxX, int maxY, int requestCode, int resultCode, ArrayList<String> oldList) {
        context.startActivity(
                new Intent(context, FaceSelectActivity.class)
                        .putExtra("request_code", requestCode)
                        .putExtra("max_img_x", maxX <= 0 ? 300 : maxX)
                        .putExtra("max_img_y", maxY <= 0 ? 300 : maxY)
                        .putExtra("result_code", resultCode)
                        .putExtra("ext_result_image_path", oldList)
        );
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void launchSelectDefault(Activity context, int requestCode, int resultCode, ArrayList<String> oldList) {
        // Uses a 300 by 300 limit.
        launchSelect(context, 300, 300, requestCode, resultCode, oldList);
    }


    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    private void handleCropResult(int requestCode, int resultCode, Intent data) {
        // Reads the same list that FaceCropActivity puts under "crop_detect_result" when it
        // returns through setResult.
        ArrayList<ResultPathInfo> pathList = (ArrayList<ResultPathInfo>) data.getSerializableExtra("crop_detect_result");
        //实际上是从FaceCropActivity 回来 继续回调回去
        this.finishWithEvent(resultCode, false, imagePath, pathList);
    }

    private void onSelectResult(int requestCode, int resultCode, List<String> resultList) {
        // -1 is Activity.RESULT_OK, and it is also the default when the extra is missing. Any
        // other code, for example 0, ends with RESULT_CANCELED.
        if (-1 != resultCode) {
            finishWithEvent(CropResultEvent.RESULT_CANCELED, true, imagePath, null);
        } else {
            this.handleResultList(requestCode, resultCode, resultList);
        }
    }

    /**
     * The overlayPadding argument carries the model image width. FaceCropActivity subtracts it
     * from the screen width to get the real padding.
     */
    void startCropActivity(File cacheDir, File modelFile, int overlayPadding) {
        Intent intent = new Intent(FaceSelectActivity.this, FaceCropActivity.class);
        Uri fromUri = Uri.fromFile(new File(imagePath));
        intent.putExtra("com.duowan.android.faceclipper.InputUri", fromUri);
        // A millisecond timestamp in the name gives each crop a separate output file in the cache.
        String outputPath = cacheDir.getAbsolutePath() + File.separator + "face_crop_" + System.currentTimeMillis() + ".jpg";
        Uri outUri = Uri.fromFile(new File(outputPath));
        intent.putExtra("com.duowan.android.faceclipper.OutputUri", outUri);
        Uri overlayUri = Uri.fromFile(modelFile);
        intent.putExtra("com.duowan.android.faceclipper.OverlayImageInputUri", overlayUri);
        intent.putExtra("crop_img_overlay_padding", overlayPadding);
        // Source 2 makes FaceCropActivity reply with an event, and the request code 65464 matches
        // the filter in onEventMainThread.
        intent.putExtra("ext_from", 2);
        intent.putExtra("request_code", 65464);
        startActivity(intent);
    }

    void finishWithEvent(int resultCode, boolean fromSelect, String path, ArrayList<ResultPathInfo> resultList) {
        // Always uses request code 65464 and source 4, so listeners can tell these results from
        // the crop screen's own events.
        CropResultEvent event = new CropResultEvent(65464, resultCode, 4, fromSelect, path, resultList);
        EventBus.getDefault().post(event);
        finish();
    }
}
