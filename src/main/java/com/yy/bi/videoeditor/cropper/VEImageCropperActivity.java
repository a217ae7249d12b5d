/*
 * Lets the user crop an image and writes the crop to a file. start() packs the input URI, output
 * URI and CropOption into the intent, and onCreate reads them back before initViews loads the
 * image asynchronously and applies any aspect ratio. Tapping done takes the cropped bitmap on the
 * main thread and hands it to a CropAsyncTask on the TaskExecutor, which scales, compresses and
 * writes it, then posts the outcome back to the main thread. Success sets RESULT_OK and finishes;
 * failure shows a toast and keeps the screen open. A volatile cancelled flag, shared between the
 * activity and the task, suppresses stale successes after a re-crop or onDestroy.
 */
package com.yy.bi.videoeditor.cropper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.TouchFeedbackListener;
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import tv.athena.klog.api.KLog;

public class VEImageCropperActivity extends AppCompatActivity {

    private CropImageView cropImageView;

    private Uri inputUri;
    private Uri outputUri;
    private CropOption cropOption;

    private ImageView closeButton;
    private ImageView doneButton;

    /**
     * 提示加载内容窗
     */
    private VeCommonLoadingDialog loadingDialog;

    /**
     * Returns silently when the fragment or its context is null. The result goes to the fragment's
     * onActivityResult under requestCode, and the extra keys must match those read in onCreate.
     */
    public static void start(Fragment fragment, @NonNull Uri inputUri, @NonNull Uri outputUri, CropOption option, int requestCode) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        KLog.debug("VEImageCropperActivity", "start inputUri=%s,outputUri=%s", inputUri.toString(), outputUri.toString());

        Intent intent = new Intent(fragment.getContext(), VEImageCropperActivity.class);
        intent.putExtra("INPUT_URI", inputUri);
        intent.putExtra("OUTPUT_URI", outputUri);
        intent.putExtra("OPTION", option);

        fragment.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setImageUriAsync(inputUri, TaskExecutor.getExecutor());
        cropImageView.setShowProgressBar(true);

        closeButton = findViewById(R.id.ve_image_crop_close);
        doneButton = findViewById(R.id.ve_image_crop_done);

        TouchFeedbackListener onTouchListener = new TouchFeedbackListener();
        closeButton.setOnTouchListener(onTouchListener);
        doneButton.setOnTouchListener(onTouchListener);

        closeButton.setOnClickListener(v -> finish());
        doneButton.setOnClickListener(v -> startCrop());

        // Without an option, or when either aspect value is still the default -1, the crop window
        // stays free-form.
        if (cropOption == null) {
            return;
        }

        if (cropOption.aspectX > 0 && cropOption.aspectY > 0) {
            cropImageView.setAspectRatio(cropOption.aspectX, cropOption.aspectY);
        }
    }

    private void startCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        // A null bitmap closes the screen with a toast and no result set, so the caller sees the
        // default cancelled result.
        if (cropped == null) {
            KLog.error("VEImageCropperActivity", "preDoCrop cropped == null");
            VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_crop_image_fail);
            finish();
            return;
        }

        KLog.info("VEImageCropperActivity", "preDoCrop begin");

        // The previous task is flagged before being replaced, so only the newest task can report
        // success.
        if (cropTask != null && !cropTask.isCancelled()) {
            cropTask.cancel();
        }

        cropTask = new CropAsyncTask(cropped, cropOption, outputUri, new CropAsyncTask.OnResultListener() {
            @Override
            public void onResult(Exception e) {
                // Runs on the main thread via notifyResult, so the dialog is dismissed on both
                // success and failure.
                dismissLoading();
                if (e == null) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    KLog.error("VEImageCropperActivity", "CropAsyncTask error", "");
                    VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_failed_to_export_cropped_picture);
                }
            }
        });

        showLoading();
        TaskExecutor.execute(cropTask);

    }

    private CropAsyncTask cropTask;

    /**
     * 显示裁切处理loading
     */
    private void showLoading() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new VeCommonLoadingDialog();
            loadingDialog.setMessage(getString(R.string.video_editor_progress_wait));
        }

        // Any exception from showing the dialog is printed and swallowed, and the crop task still
        // runs.
        try {
            loadingDialog.showLoading(this, "ve image loding progress");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_editor_image_cropper_activity);

        inputUri = getIntent().getParcelableExtra("INPUT_URI");
        outputUri = getIntent().getParcelableExtra("OUTPUT_URI");
        cropOption = (CropOption) getIntent().getSerializableExtra("OPTION");

        // Calls toString on both URIs, so the intent must carry them.
        KLog.info("VEImageCropperActivity", "onCreate mInputUri=%s, mOutputUri=%s", inputUri.toString(), outputUri.toString());

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending success from finishing an activity that is already gone.
        if (cropTask != null && !cropTask.isCancelled()) {
            cropTask.cancel();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 将裁切后的图片持久化
     */
    private static class CropAsyncTask implements Runnable {

        OnResultListener listener;
        Handler handler = new Handler(Looper.getMainLooper());
        /**
         * 要裁切的图片
         */
        Bitmap bitmap;
        /**
         * 裁切时的配置
         */
        CropOption option;
        /**
         * 持久化图片的地址
         */
        Uri outputUri;

        /**
         * Written on the main thread and read on the executor thread and in posted runnables,
         * hence volatile.
         */
        volatile boolean cancelled = false;

        CropAsyncTask(Bitmap bitmap, CropOption option, Uri outputUri, OnResultListener listener) {
            this.bitmap = bitmap;
            this.option = option;
            this.listener = listener;
            this.outputUri = outputUri;
        }

        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            // The flag is checked here, after scaling and before compressing, so a cancel skips
            // the remaining costly steps.
            if (cancelled) {
                return;
            }

            OutputStream outputStream = null;

            try {
                // The output URI's path is opened directly as a file path.
                outputStream = new FileOutputStream(outputUri.getPath());
                int outX = -1;
                int outY = -1;

                long start = System.currentTimeMillis();
                if (option != null) {
                    if (option.outputX > 0
                            && option.outputY > 0) {
                        outX = option.outputX;
                        outY = option.outputY;
                    }
                }

                // Scales only when both outputX and outputY are positive, without keeping the
                // ratio. For example, an option of 300x300 turns a 600x400 crop into exactly
                // 300x300, unfiltered.
                if (outX > 0 && outY > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, outX, outY, false);
                }

                if (cancelled) {
                    return;
                }


                // PNG is the default; only the JPG or WEBP constants change it, and any other
                // value stays PNG.
                Bitmap.CompressFormat outputFormat;
                outputFormat = Bitmap.CompressFormat.PNG;

                if (option != null) {
                    if (option.outputFormat == CropOption.OUTPUT_FORMAT_JPG) {
                        outputFormat = Bitmap.CompressFormat.JPEG;
                    } else if (option.outputFormat == CropOption.OUTPUT_FORMAT_WEBP) {
                        outputFormat = Bitmap.CompressFormat.WEBP;
                    }
                }

                if (cancelled) {
                    return;
                }

                bitmap.compress(outputFormat, 95, outputStream);
                // When the work took under 5000 ms, the thread sleeps for that same time. For
                // example, 800 ms of work is followed by 800 ms more of waiting; at 5000 ms or
                // more there is no wait.
                long cost = System.currentTimeMillis() - start;
                if (cost < 5000) {
                    SystemClock.sleep(cost);
                }

                if (!cancelled) {
                    notifyResult(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are reported even after a cancel; only successes check the flag.
                notifyResult(e);
            } finally {
                FileUtils2.closeQuietly(outputStream);
            }
        }

        void notifyResult(final Exception exception) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checks cancelled on the main thread, since a cancel may have landed after
                    // the post.
                    if (listener != null && (exception != null || !cancelled)) {
                        listener.onResult(exception);
                    }
                }
            });
        }

        interface OnResultListener {
            void onResult(Exception exception);
        }
    }

    /**
     * Serializable so it can travel as an intent extra. A value of -1 in any size or aspect field
     * means unset.
     */
    public static class CropOption implements Serializable {

        public static final int OUTPUT_FORMAT_PNG = 1;
        public static final int OUTPUT_FORMAT_JPG = 2;
        public static final int OUTPUT_FORMAT_WEBP = 3;

        /**
         * 选取时限定的比例
         */
        public int aspectX = -1;
        public int aspectY = -1;

        /**
         * 输出图片大小
         */
        public int outputX = -1;
        public int outputY = -1;

        /**
         * 支持png、jpeg和webp
         */
        public int outputFormat = OUTPUT_FORMAT_PNG;
    }

}
