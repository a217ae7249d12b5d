/*
 * Shows a see-through overlay image on the camera preview, sized to 16:9, and keeps a stack of
 * saved JPEG paths in recordModel.mShadowPicturePaths, one per break point. saveShadowPicture
 * shows recordModel.mCurrentShadowBitmap and writes it to disk on a background task. It then
 * pushes the path and tells RecordProcessComponent. popShadowPicture, onRestore and setShadow read
 * the top of that stack to choose the image shown, and recordModel.isShadow decides whether it
 * appears at all. The on/off choice is stored under the preference key read at view creation.
 */
package com.bi.minivideo.main.camera.record.component.shadow;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bi.basesdk.image.ImageLoader;
import com.bi.basesdk.util.ScreenUtil;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.valid.BlankUtil;

import java.io.File;

public class ShadowComponent extends RecordComponent {

    public ImageView shadowView;

    private void initShadowView() {

        shadowView.setAlpha(0.25f);//0-1 透明度

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shadowView.getLayoutParams();
        int swidth = ScreenUtil.getScreenWidth(activity);
        int sheight = ScreenUtil.getScreenHeight(activity);
        double ratio = 16D / 9D;

        // 按 16:9 比例铺满屏幕
        int width;
        int height;
        int gravity;
        // Fits the 16:9 box to cover the whole screen, so one side matches and the other
        // overflows. For example, a 1080x1800 screen gives 1080*16/9 = 1920 > 1800, so the size is
        // 1080x1920. A 1080x2340 screen gives 1920 < 2340, so the size is 1316x2340 after the cast
        // truncates 1316.25.
        if (swidth * ratio > sheight) {
            width = swidth;
            height = (int) (swidth * ratio);
        } else {
            width = (int) (sheight / ratio);
            height = sheight;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        // Centering makes the overflow spill evenly off both edges, so the image is cropped around
        // its middle.
        gravity = Gravity.CENTER;
        layoutParams.gravity = gravity;
        shadowView.setLayoutParams(layoutParams);

        // The stored choice defaults to on when no preference has been written yet.
        recordModel.isShadow = CommonPref.instance().getBoolean("pref_camera_shadow_state", true);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        // The view must be looked up before initShadowView, which reads and rewrites its layout
        // params.
        shadowView = rootView.findViewById(R.id.iv_shadow);

        initShadowView();

        recordApi.setShadow(true);
    }

    @Override
    public String getComponentName() {
        return "ShadowComponent";
    }

    /**
     * Does nothing when there is no current bitmap. The image is shown at once only if the overlay
     * is on, but the file is saved either way.
     */
    public void saveShadowPicture() {
        if (recordModel.mCurrentShadowBitmap != null) {
            if (recordModel.isShadow) {
                shadowView.setImageBitmap(recordModel.mCurrentShadowBitmap);
            }
            YYTaskExecutor.execute(() -> {

                // Skips the save when the stack already holds as many paths as there are break
                // points, so a repeated call for the same segment writes nothing more.
                if (recordModel.mShadowPicturePaths.size() >= recordModel.mBreakPoints) {
                    return;
                }
                // The name joins the save folder, the video file name, the break-point count and
                // the current time in milliseconds. Each saved segment picture therefore gets its
                // own file.
                String currentSavePicturePath = recordModel.mSaveVideoPath + File.separator
                        + recordModel.mSaveVideoFileName + "_"
                        + recordModel.mBreakPoints + "_"
                        + System.currentTimeMillis()
                        + ".jpeg";
                try {
                    YYFileUtils.saveBitmap(recordModel.mCurrentShadowBitmap, currentSavePicturePath,
                            Bitmap.CompressFormat.JPEG, 50);
                } catch (Throwable t) {
                    MLog.error("ShadowComponent", t);
                }
                // The path is pushed after the write attempt, so the newest segment's picture is
                // on top for peek and pop.
                recordModel.mShadowPicturePaths.push(currentSavePicturePath);
                MLog.info("ShadowComponent", "mShadowPicturePaths push size=" + recordModel.mShadowPicturePaths.size());
                // The lookup may return null, and then no one is told that the picture was saved.
                RecordProcessComponent recordProcessComponent =
                        (RecordProcessComponent) componentManager.getComponent("RecordProcessComponent");
                if (recordProcessComponent != null) {
                    recordProcessComponent.onShadowPictureSaved();
                }
            }, 0, 0);
        }
    }

    /**
     * Removes the newest picture and its file, then shows the one below it. Nothing is shown
     * while the overlay is off.
     */
    public void popShadowPicture() {
        if (!recordModel.mShadowPicturePaths.isEmpty()) {
            String currentShadowPicturePath = recordModel.mShadowPicturePaths.pop();
            MLog.info("ShadowComponent",
                    "mShadowPicturePaths pop size=" + recordModel.mShadowPicturePaths.size() +
                            " currentShadowPicturePath:" + currentShadowPicturePath);
            YYFileUtils.removeFile(currentShadowPicturePath);

            // The picture below is shown only when one is left, at least one break point exists
            // and the overlay is on. Otherwise the view is cleared.
            if (!recordModel.mShadowPicturePaths.isEmpty() && recordModel.mBreakPoints != 0
                    && recordModel.isShadow) {
                String shadowPicturePath = recordModel.mShadowPicturePaths.peek();
                MLog.info("ShadowComponent",
                        "mShadowPicturePaths peek size=" + recordModel.mShadowPicturePaths.size() +
                                " shadowPicturePath:" + shadowPicturePath);
                // A blank stored path hides the view instead of loading an image.
                if (BlankUtil.isBlank(shadowPicturePath)) {
                    shadowView.setVisibility(View.INVISIBLE);
                } else {
                    ImageLoader.loadImage(shadowPicturePath, shadowView);
                    shadowView.setVisibility(View.VISIBLE);
                }
            } else {
                shadowView.setImageBitmap(null);
            }
        } else {
            shadowView.setImageBitmap(null);//default no show picture
        }
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
        if (shadowView != null) {
            // A new recording starts with no overlay image. The null check covers calls made
            // before onViewCreated has set the view.
            shadowView.setImageBitmap(null);//default no show picture
        }
    }

    @Override
    public void onRestore() {
        if (recordModel.isShadow) {
            // Shows the top picture of the stack when there is one and at least one break point
            // exists, and clears the image otherwise. The view stays visible while the overlay is
            // on.
            if (!recordModel.mShadowPicturePaths.isEmpty() && recordModel.mBreakPoints != 0) {
                String shadowPicturePath = recordModel.mShadowPicturePaths.peek();
                MLog.info("ShadowComponent",
                        "mShadowPicturePaths peek size=" + recordModel.mShadowPicturePaths.size() +
                                " shadowPicturePath:" + shadowPicturePath);
                ImageLoader.loadImage(shadowPicturePath, shadowView);
            } else {
                shadowView.setImageBitmap(null);//default no show picture
            }
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the flag, shows the top picture when turning on, toasts the new state and persists it
     * under the key that initShadowView reads.
     */
    public void setShadow(boolean isShadow) {
        recordModel.isShadow = isShadow;
        if (isShadow) {
            if (!recordModel.mShadowPicturePaths.isEmpty() && recordModel.mBreakPoints != 0) {
                String shadowPicturePath = recordModel.mShadowPicturePaths.peek();
                MLog.info("ShadowComponent",
                        "mShadowPicturePaths peek size=" + recordModel.mShadowPicturePaths.size() +
                                " shadowPicturePath:" + shadowPicturePath);
                ImageLoader.loadImage(shadowPicturePath, shadowView);
            }
            shadowView.setVisibility(View.VISIBLE);
            ToastUtil.show(activity.getString(R.string.shadow_open));
        } else {
            shadowView.setVisibility(View.INVISIBLE);
            ToastUtil.show(activity.getString(R.string.shadow_close));
        }

        CommonPref.instance().putBoolean("pref_camera_shadow_state", isShadow);
    }

    public void setShadowVisibility(int visibility) {
        if (shadowView != null) {
            shadowView.setVisibility(visibility);
        }
    }
}
