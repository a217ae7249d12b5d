/*
 * Lets the user position and zoom their own photo under a mask overlay, then exports the covered
 * region as a PNG and returns its path as the activity result. The static start methods pack the
 * inputs into intent extras, and onCreate then binds the views and calls initData, which checks
 * those extras. ImageDecodeTask decodes the mask and mask background on a worker, and
 * onImagesDecoded sizes the preview from them on the UI thread. In segment mode, MaskLoadTask then
 * loads or builds a segmented photo that showDrawnBitmap displays. exportCrop maps the crop region
 * by the preview scale, crops, saves and finishes. onDestroy cancels both tasks, drops any pending
 * UI callbacks and recycles the mask bitmaps.
 */
package com.yy.bi.videoeditor.cropper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralavo.commonutil.thread.TaskExecutor;
import com.duowan.bi.view.DensityUtil2;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.interfaces.IVeVenus;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.SegmentCacheUtils;
import com.yy.bi.videoeditor.util.TouchFeedbackListener;
import com.yy.bi.videoeditor.utils.ImageRotationUtil;
import com.yy.bi.videoeditor.widget.GestureZoomImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

/**
 * 人脸截取器，让用户截取自己的面部的一定的区域
 */
public class VEMaskImageCropperActivity extends AppCompatActivity implements View.OnClickListener {

    // 输入参数的key
    private static final String EXT_KEY_CROP_RECT = "ext_key_crop_rect";
    private static final String EXT_KEY_INPUT_URI = "ext_key_input_uri";
    private static final String EXT_KEY_MASK_URI = "ext_key_mask_uri";
    private static final String EXT_KEY_MASK_BG_URI = "ext_key_mask_bg_uri";
    private static final String EXT_KEY_OUTPUT_PATH = "ext_key_output_path";

    // 抠图模式
    // 0: 不开启
    // 1: 去除背景
    // 3: 猫狗抠图
    // 其它: 抠取头部
    private static final String KEY_ENABLE_SEGMENT_OPERATE = "key_enable_segment_operate";

    private GestureZoomImageView faceImageView;
    private ImageView maskView;
    private ImageView maskBgView;

    // 裁切结果的保存路径
    private String outputPath;
    // 输入路径
    private Uri maskUri;
    private Uri maskBgUri;
    private Uri inputUri;
    private Bitmap maskBitmap;
    // 进度条对话框
    private ProgressDialog progressDialog;

    /**
     * Set when an export starts so repeated taps on the OK button cannot start a second export. It
     * is reset only on the failure path, because a successful export finishes the activity.
     */
    private boolean exporting = false;

    // 预览相对遮罩图尺寸的缩放比例
    private float scale = 1.F;

    // 裁切区域
    private CropRegion cropRegion = new CropRegion();
    /**
     * Both runnables are kept so a newer post can replace an older one and so onDestroy can remove
     * whichever is still queued.
     */
    private Runnable pendingLoadCallback;
    private Runnable pendingDrawCallback;
    private ImageDecodeTask decodeTask;
    private MaskLoadTask loadTask;

    private int segmentMode; //是否开启抠图模式

    /**
     * The isDestroyed check stops the dialog from being dismissed on a destroyed window, which can
     * happen when a worker result arrives after the activity has gone.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 根据预览要求缩放时缩放
     * 1. 使预览不能超过屏幕宽高
     * 2. 另外，最终导出的位图也采用这个尺寸
     */
    private void layoutImages() {
        // Reserves 45dp for the top bar. For example, at density 3 this is 135px, so a 1080x2340
        // screen leaves 1080x2205 for the preview.
        int topHeight = (int) (getResources().getDisplayMetrics().density * 45);
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels - topHeight;
        // The smaller ratio fits the whole image inside that area. With a 720x1280 mask, the
        // ratios are 1.5 and about 1.72, so scale is 1.5 and the preview becomes 1080x1920. If
        // imageWidth or imageHeight is still 0, this divides by zero.
        scale = Math.min((float) w / cropRegion.imageWidth, (float) h /  cropRegion.imageHeight);
        // 放到屏幕上预览
        w = (int) (cropRegion.imageWidth * scale);
        h = (int) (cropRegion.imageHeight * scale);
        // 预览的内容
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        flp.width = w;
        flp.height = h;
        // The mask and its background share one params object, so both views always get the same
        // size as the photo view and stay aligned.
        maskView.setLayoutParams(flp);
        maskBgView.setLayoutParams(flp);
        // 要求放到手机上预览的用户自己的人脸
        FrameLayout.LayoutParams faceParams = (FrameLayout.LayoutParams) faceImageView.getLayoutParams();
        faceParams.width = w;
        faceParams.height = h;
        faceImageView.setLayoutParams(faceParams);
    }

    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.video_editor_image_crop_tips);

            builder.setNegativeButton(R.string.video_editor_no, null);
            // Only the positive button closes the activity. Passing null for the negative button
            // just dismisses the dialog.
            builder.setPositiveButton(R.string.video_editor_ok, (dialog, which) -> finish());
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDecode() {
        showProgress();
        // The mask URI goes first and the background URI second; ImageDecodeTask reads its array
        // by exactly these positions, and either entry may be null.
        decodeTask = new ImageDecodeTask(this, maskUri, maskBgUri);
        TaskExecutor.execute(decodeTask);
    }

    private void showProgress() {
        // The dialog is created once and reused by every later call. Touches outside it do not
        // cancel it, so the user cannot interrupt a decode or an export.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getText(R.string.video_editor_clip_please_wait));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void initListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_h_mirror).setOnClickListener(this);
        TouchFeedbackListener touchFeedbackListener = new TouchFeedbackListener();
        // Only the cancel and OK buttons get touch feedback; the mirror button gets a click
        // listener only.
        findViewById(R.id.tv_cancel).setOnTouchListener(touchFeedbackListener);
        findViewById(R.id.tv_ok).setOnTouchListener(touchFeedbackListener);
    }

    public void initData() {
        // 因为大部分手机的相机拍的照片会旋转
        Intent intent = getIntent();
        // The crop rect is in mask image pixels; exportCrop later scales it to preview pixels.
        Rect rect = intent.getParcelableExtra(EXT_KEY_CROP_RECT);
        inputUri = intent.getParcelableExtra(EXT_KEY_INPUT_URI);
        maskUri = intent.getParcelableExtra(EXT_KEY_MASK_URI);
        maskBgUri = intent.getParcelableExtra(EXT_KEY_MASK_BG_URI);
        outputPath = intent.getStringExtra(EXT_KEY_OUTPUT_PATH);
        segmentMode = intent.getIntExtra(KEY_ENABLE_SEGMENT_OPERATE, 0);
        // All of these are required, except that one of the two mask URIs may be missing. If any
        // check fails, the user sees a toast and the activity closes before any decoding starts.
        if (inputUri == null || (maskUri == null && maskBgUri == null) || outputPath == null || rect == null) {
            VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_image_error_cancel_crop);
            finish();
            return;
        }
        cropRegion.setRect(rect);
        // Without segmentation, the photo is shown at once with its orientation corrected. In
        // segment mode, the photo view stays empty until MaskLoadTask delivers the segmented
        // image.
        if (segmentMode == 0) {
            int rotationDegree = ImageRotationUtil.getRotationDegree(inputUri.getPath());
            faceImageView.setInitRotationDegree(rotationDegree);
            faceImageView.setImageURI(inputUri);
            faceImageView.applyInitTransform();
        }
        startDecode();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            showExitDialog();
        } else if (v.getId() == R.id.tv_h_mirror) {
            // The copy keeps the current zoom and pan. postScale(-1, 1) flips around x = 0, and
            // translating by the view width brings the content back into view. For example, in a
            // 1080px view a point at x = 100 moves to -100 and then to 980.
            Matrix matrix = new Matrix();
            matrix.set(faceImageView.getImageMatrix());
            matrix.postScale(-1, 1);
            matrix.postTranslate(faceImageView.getWidth(), 0);
            faceImageView.setImageMatrix(matrix);
        }
        else if (v.getId() == R.id.tv_ok) {
            exportCrop();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor_mask_image_cropper_activity);
        maskView = findViewById(R.id.mask_image_view);
        maskBgView = findViewById(R.id.mask_image_bg_view);
        faceImageView =  findViewById(R.id.my_face_image_view);
        faceImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down, the mask turns partly transparent so the photo
                // underneath can be aligned. Returning false lets the zoom view still receive and
                // handle the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    maskView.setAlpha(0.7F);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    maskView.setAlpha(1.0F);
                }
                return false;
            }
        });
        initListeners();
        // initData must run after the views are bound, because it may load the photo into
        // faceImageView right away.
        initData();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Cancelling only sets a flag. A task already running checks that flag, or the activity's
        // destroyed state, before it delivers its bitmaps, and recycles them instead.
        if (decodeTask != null) {
            decodeTask.cancel();
            decodeTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        if (pendingLoadCallback != null) {
            TaskExecutor.getMainHandler().removeCallbacks(pendingLoadCallback);
        }
        if (pendingDrawCallback != null) {
            TaskExecutor.getMainHandler().removeCallbacks(pendingDrawCallback);
        }
        // Only the two mask views are emptied here; their bitmaps came from ImageDecodeTask and
        // belong to this activity.
        recycleImageView(maskView);
        recycleImageView(maskBgView);
    }

    /**
     * 导出裁剪后的图片
     */
    private void exportCrop() {
        if (exporting) {
            return;
        }
        exporting = true;
        showProgress();
        // This stops the photo from reacting to clicks while the crop is being taken.
        faceImageView.setClickable(false);
        TaskExecutor.execute(() -> {
            // This maps the image-pixel rect into preview pixels. For example, (100,200,500,600)
            // at scale 1.5 becomes (150,300,750,900), while the output keeps the original 400x400
            // size.
            Rect cropRect = cropRegion.scaledRect(scale);
            Rect rect = cropRegion.getRect();
            // An empty or inverted rect, or one that truncates to zero width or height after
            // scaling, is rejected. The UI is then restored on the main thread, so the user can
            // adjust the photo and try again.
            if (rect.width() <= 0 || rect.height() <= 0 || cropRect.width() <= 0 || cropRect.height() <= 0) {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        exporting = false;
                        faceImageView.setClickable(true);
                        VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_image_size_no_confirm);
                    }
                });
                return;
            }
            final Bitmap bitmap = faceImageView.cropBitmap(cropRect, rect.width(), rect.height());
            // 通知结果
            final Intent data = new Intent();
            data.putExtra(EXT_KEY_OUTPUT_PATH, outputPath);
            boolean success = saveBitmap(bitmap, outputPath);
            // maskBitmap is set only when MaskLoadTask has just computed a segmentation, so only
            // fresh results are written to the segment cache for this input and mode.
            if (maskBitmap != null) {
                SegmentCacheUtils.saveSegmentImage(inputUri, maskBitmap, segmentMode);
            }
            TaskExecutor.runOnUiThread(() -> {
                // The activity always finishes; RESULT_CANCELED tells the caller that the PNG
                // could not be written. The intent carries the output path in both cases.
                setResult(success ? RESULT_OK : RESULT_CANCELED, data);
                dismissProgress();
                finish();
            });
        });
    }

    private void onImagesDecoded(Bitmap mask, Bitmap maskBg) {
        // Only the latest decode result is applied, because any earlier callback still queued is
        // removed first.
        if (pendingLoadCallback != null) {
            TaskExecutor.getMainHandler().removeCallbacks(pendingLoadCallback);
        }
        pendingLoadCallback = () -> {
            // Once the activity is gone, no view will take these bitmaps, so they are recycled
            // here.
            if (isDestroyed()) {
                if (mask != null && !mask.isRecycled()) {
                    mask.recycle();
                }
                if (maskBg != null && !maskBg.isRecycled()) {
                    maskBg.recycle();
                }
                return;
            }

            // In segment mode the progress dialog stays up until showDrawnBitmap dismisses it, or
            // until MaskLoadTask fails to decode the photo.
            if (segmentMode == 0) {
                dismissProgress();
            }

            // The crop image size comes from the mask when it exists, and otherwise from the
            // background. layoutImages below depends on these sizes.
            if (mask != null && !mask.isRecycled()) {
                cropRegion.imageWidth = mask.getWidth();
                cropRegion.imageHeight = mask.getHeight();
                maskView.setImageBitmap(mask);
            } else if (maskBg != null && !maskBg.isRecycled()) {
                cropRegion.imageWidth = maskBg.getWidth();
                cropRegion.imageHeight = maskBg.getHeight();
            }
            if (maskBg != null && !maskBg.isRecycled()) {
                maskBgView.setImageBitmap(maskBg);
            }
            layoutImages();

            if (segmentMode != 0) {
                //抠图模式下，后台加载原图并生成抠图结果
                loadTask = new MaskLoadTask(this, inputUri);
                TaskExecutor.execute(loadTask);
            }
        };
        TaskExecutor.runOnUiThread(pendingLoadCallback);
    }

    /**
     * The overloads chain: this one passes no background URI, and the next one passes segment mode
     * 0.
     */
    public static void start(Object object, Uri inputUri, Uri uri, Rect rect, String outputPath, int requestCode) {
        start(object, inputUri, uri, null, rect, outputPath, requestCode);
    }

    public static void start(Object object, Uri inputUri, Uri uri, @Nullable Uri uriBg, Rect rect, String outputPath, int requestCode) {
        start(object, inputUri, uri, uriBg, rect, outputPath, 0, requestCode);
    }

    public static void start(Object object, Uri inputUri, Uri uri, @Nullable Uri uriBg, Rect rect, String outputPath, int segmentMode, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXT_KEY_INPUT_URI, inputUri);
        intent.putExtra(EXT_KEY_MASK_URI, uri);
        intent.putExtra(EXT_KEY_MASK_BG_URI, uriBg);
        intent.putExtra(EXT_KEY_CROP_RECT, rect);
        intent.putExtra(EXT_KEY_OUTPUT_PATH, outputPath);
        intent.putExtra(KEY_ENABLE_SEGMENT_OPERATE, segmentMode);
        // A fragment that is not attached has no context, so the call returns quietly without
        // launching anything. A null object also launches nothing, and any other type throws.
        if (object instanceof Fragment) {
            final Fragment fragment = (Fragment) object;
            if (fragment.getContext() == null) return;
            intent.setClass(fragment.getContext(), VEMaskImageCropperActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        } else if (object instanceof Activity) {
            final Activity activity = (Activity) object;
            intent.setClass(activity, VEMaskImageCropperActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else if (object != null) {
            throw new InvalidParameterException("必须传递一个 Fragment 或 Activity");
        }
    }

    private void showDrawnBitmap(Bitmap bitmap) {
        // As with the load callback, a newer segmented image replaces one that has not been shown
        // yet.
        if (pendingDrawCallback != null) {
            TaskExecutor.getMainHandler().removeCallbacks(pendingDrawCallback);
        }
        pendingDrawCallback = () -> {
            if (isDestroyed()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return;
            }
            dismissProgress();
            // 因为大部分手机的相机拍的照片会旋转
            int rotationDegree = ImageRotationUtil.getRotationDegree(inputUri.getPath());
            faceImageView.setInitRotationDegree(rotationDegree);
            faceImageView.setImageBitmap(bitmap);
            faceImageView.applyInitTransform();
            VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_tips_draw_and_zoom);
        };
        TaskExecutor.runOnUiThread(pendingDrawCallback);
    }

    /**
     * 回收 BitmapDrawable 中导致 OOM 的 Bitmap
     */
    @MainThread
    private void recycleImageView(ImageView view) {
        // Only bitmap drawables are handled. The view is given an empty ColorDrawable before
        // recycling, so it never draws a recycled bitmap.
        if (view == null || !(view.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        BitmapDrawable old = (BitmapDrawable) view.getDrawable();
        Bitmap oldBitmap = old != null ? old.getBitmap() : null;
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap = old.getBitmap();
            view.setImageDrawable(new ColorDrawable());
            oldBitmap.recycle();
        }
    }

    private boolean saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream stream = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 is ignored. The try-with-resources
            // block closes the file even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the user sees a toast and false is returned, which exportCrop
            // reports as RESULT_CANCELED.
            VeServices.getInstance().getToastSrv().showResource(R.string.video_editor_failed_to_export_cropped_picture);
            return false;
        }
        return true;
    }

    /**
     * Loads a cached segmented photo for the input and mode, or builds one, on a worker thread. It
     * holds only a weak reference to the activity, so the task cannot keep a closed screen in
     * memory.
     */
    private static class MaskLoadTask implements Runnable {
        private volatile boolean cancelled;
        private WeakReference<VEMaskImageCropperActivity> activityRef;
        private Uri inputUri;

        public MaskLoadTask(VEMaskImageCropperActivity activity, Uri inputUri) {
            activityRef = new WeakReference<>(activity);
            this.inputUri = inputUri;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        @WorkerThread
        @Override
        public void run() {
            final VEMaskImageCropperActivity activity = activityRef.get();
            if (activity == null || isCancelled()) {
                return;
            }
            IVeVenus veVenus = VeServices.getInstance().getVenusSrv();
            // A cached result skips both decoding and segmentation, and leaves maskBitmap null, so
            // exportCrop does not write it to the cache again.
            Bitmap bitmap = SegmentCacheUtils.loadSegmentImage(inputUri, activity.segmentMode);
            if (bitmap == null) {
                float scaleX = 1.4F;
                float scaleY = 1.4F;
                // The photo is decoded with bounds of 1.4 times the screen size, which leaves room
                // to zoom in without decoding at full resolution.
                Bitmap face = GestureZoomImageView.decodeBitmap(activity, inputUri, (int) (DensityUtil2.getScreenWidth() * scaleX), (int) (DensityUtil2.getScreenHeight() * scaleY));
                if (face == null) {
                    // If the photo cannot be decoded, the dialog is closed and the photo view
                    // stays empty.
                    TaskExecutor.runOnUiThread(activity::dismissProgress);
                    return;
                }
                if (activity.segmentMode == 1) {
                    bitmap = veVenus.removeBackground(face);
                } else if (activity.segmentMode == 3) {
                    bitmap = veVenus.fetchCatDogMask(face, true);
                } else {
                    bitmap = veVenus.fetchHead(face);
                }
                activity.maskBitmap = bitmap;
            }

            // The activity is fetched again because segmentation can take long, and the screen may
            // have been closed or the task cancelled in the meantime.
            VEMaskImageCropperActivity ref = activityRef.get();
            if (ref != null && !isCancelled() && !ref.isDestroyed()) {
                ref.showDrawnBitmap(bitmap);
            } else if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                if (ref != null) {
                    ref.dismissProgress();
                }
            }
        }
    }

    /**
     * Decodes the file paths of the mask and the mask background on a worker thread. A null URI,
     * or one without a path, leaves that bitmap null.
     */
    private static class ImageDecodeTask implements Runnable {
        private volatile boolean cancelled;
        private WeakReference<VEMaskImageCropperActivity> activityRef;
        private Uri[] uris;

        public ImageDecodeTask(VEMaskImageCropperActivity activity, Uri... uris) {
            activityRef = new WeakReference<>(activity);
            this.uris = uris;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        @WorkerThread
        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            Bitmap mask = null;
            Bitmap maskBg = null;
            if (uris[0] != null && uris[0].getPath() != null) {
                mask = BitmapFactory.decodeFile(uris[0].getPath());
            }
            if (uris[1] != null && uris[1].getPath() != null) {
                maskBg = BitmapFactory.decodeFile(uris[1].getPath());
            }

            // A cancel that comes during decoding is caught here. The bitmaps are recycled instead
            // of being handed to a closed activity.
            if (isCancelled()) {
                if (mask != null && !mask.isRecycled()) {
                    mask.recycle();
                }
                if (maskBg != null && !maskBg.isRecycled()) {
                    maskBg.recycle();
                }
                return;
            }

            final VEMaskImageCropperActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                activity.onImagesDecoded(mask, maskBg);
            }
        }
    }

    /**
     * 裁剪输出的区域
     */
    private static class CropRegion {
        /**
         * Edges of the crop rect in mask image pixels, copied from the intent rect. imageWidth and
         * imageHeight are the decoded mask size, which layoutImages uses.
         */
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int imageWidth = 0;
        int imageHeight = 0;

        void setRect(Rect r) {
            left = r.left;
            top = r.top;
            right = r.right;
            bottom = r.bottom;
        }

        Rect scaledRect(float k) {
            // Each edge is scaled and then truncated by the int cast. For example, at scale 1.5 a
            // left edge of 101 becomes 151.
            return new Rect((int) (left * k), (int) (top * k), (int) (right * k), (int) (bottom * k));
        }

        Rect getRect() {
            return new Rect(left, top, right, bottom);
        }
    }
}
