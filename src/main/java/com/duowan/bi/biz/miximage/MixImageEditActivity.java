/*
 * Loads the picture whose path arrives in the intent, lets stickers be placed over it through
 * EventBus events, and on the "done" action merges the stickers into the full-size bitmap, saves
 * it as a PNG and opens the result page. initViews loads the source bitmap. bindListeners
 * registers for events and, on the first layout that has a size, computes the display scale and
 * the zoom reference axis for MixImageView. placeSticker uses that scale and axis to size and
 * centre each new sticker. Merging runs on a TaskExecutor thread, and the processing flag blocks a
 * second run until the UI-thread callback clears it.
 */
package com.duowan.bi.biz.miximage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.miximage.widget.MixImageHorizontalListLayout;
import com.duowan.bi.biz.miximage.widget.MixImageView;
import com.duowan.bi.biz.view.TransparentBgScaleImageView;
import com.duowan.bi.ebevent.MixImageCloseEvent;
import com.duowan.bi.ebevent.MixImageRefreshEvent;
import com.duowan.bi.ebevent.StickerAddEvent;
import com.duowan.bi.entity.MixImageItem;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.BitmapLoader;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 添加贴纸页
 */
public class MixImageEditActivity extends BaseActivity implements View.OnClickListener {
    private TransparentBgScaleImageView scaleImageView;
    private MixImageView mixImageView;
    private FrameLayout editLayout;
    private MixImageHorizontalListLayout horizontalList;

    /**
     * resultPath is assigned on the merge thread just before the result page is opened with it.
     */
    private String srcPicPath, resultPath;
    /**
     * sourceBitmap is the full-resolution image that every later scale and size is measured
     * against; previewBitmap is only recycled and cleared here.
     */
    private Bitmap sourceBitmap, previewBitmap;
    private boolean processing = false, inputEnabled = true;

    @Override
    public boolean initViews() {
        setContentView(R.layout.mix_image_edit_activity);
        scaleImageView = (TransparentBgScaleImageView) findViewById(R.id.doutu_iv);
        mixImageView = (MixImageView) findViewById(R.id.mix_image_view);
        editLayout = (FrameLayout) findViewById(R.id.image_edit_layout);
        ViewGroup contentView = (ViewGroup) findViewById(R.id.root_ll);
        horizontalList = (MixImageHorizontalListLayout)findViewById(R.id.mix_image_hor_list_layout);

        // Placing the sticker view's surface on top keeps it drawn above the picture view.
        mixImageView.setZOrderOnTop(true);
        scaleImageView.setEnableScale(false);

        horizontalList.setActivity(this);
        Intent intent = getIntent();
        srcPicPath = intent.getStringExtra("ext_src_pic_path");
        // A missing path shows a parameter-error toast and returns false; otherwise the bitmap is
        // loaded and shown, and true is returned.
        if (!TextUtils.isEmpty(srcPicPath)) {
            sourceBitmap = BitmapLoader.load(srcPicPath);
            scaleImageView.setImageBitmap(sourceBitmap);
            return true;
        }
        ToastUtil.showRes(R.string.param_error);
        return false;
    }

    @Override
    public void bindListeners() {
        EventBus.getDefault().register(this);
        scaleImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once: it waits until the bitmap exists and the view has a nonzero size,
                // then removes itself.
                if (sourceBitmap == null || scaleImageView.getWidth() == 0 || scaleImageView.getHeight() == 0) return;
                scaleImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float scaleW = 1.0f * scaleImageView.getWidth() / sourceBitmap.getWidth();
                float scaleH = 1.0f * scaleImageView.getHeight() / sourceBitmap.getHeight();
                float currentScale = 1.0f;
                // Landscape or square images fit the width. Portrait images use the smaller scale,
                // with the width as the reference when it is the limiting side. For example, a
                // 1080x1500 view with an 800x1200 bitmap gives scaleW 1.35 and scaleH 1.25, so the
                // scale is 1.25 and the reference is false.
                if (sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {
                    mixImageView.setZoomRefer(true);
                    currentScale = scaleW;
                } else {
                    currentScale = Math.min(scaleW, scaleH);
                    if (scaleW <= scaleH) {
                        mixImageView.setZoomRefer(true);
                    } else {
                        mixImageView.setZoomRefer(false);
                    }
                }
                mixImageView.setScale(currentScale);
            }
        });
    }

    @Override
    public void initData() {
        setTitle(R.string.detail);
        setRightText("完成");
    }

    @Override
    public void onRightTextClick() {
        // Blocks repeated taps while a merge is running; the flag is cleared only in the UI-thread
        // callback below.
        if (processing) return;
        processing = true;
        mixImageView.setEditable(false);
        showLoadingText("正在合成");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean made = false;
                try {
                    // 生成Bitmap
                    int resultBitmapHeight = sourceBitmap.getHeight();
                    int resultBitmapWidth = sourceBitmap.getWidth();
                    Bitmap resultBitmap = Bitmap.createBitmap(resultBitmapWidth, resultBitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas resultCanvas = new Canvas(resultBitmap);
                    Paint paint = new Paint();
                    resultCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
                    mixImageView.drawStickers(resultCanvas, scaleImageView.getInvertMatrix());
                    // Save
                    resultPath = buildCacheFilePath(CommonUtils.CacheFileType.MixImage);
                    // A null path (cache directory missing) or a failed save counts as failure,
                    // the same as a thrown exception.
                    if (resultPath != null && BitmapLoader.save(resultBitmap, resultPath, 100, Bitmap.CompressFormat.PNG)) {
                        FileUtils.scanFile(MixImageEditActivity.this, new File(resultPath));
                        openResultPage();
                        made = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the lambda can read it; editing is re-enabled only
                // after a failure, and after a success the view stays locked.
                boolean failed = !made;
                runOnUiThread(() -> {
                    processing = false;
                    dismissLoading();
                    if (failed) {
                        mixImageView.setEditable(true);
                        ToastUtil.showError("合成失败");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(!inputEnabled) {
            ToastUtil.showRes(R.string.repeat_clip_face_tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Subscribe
    public void onEventMainThread(MixImageRefreshEvent refreshEvent) {
        // Restores the original picture, drops any preview bitmap, and clears all stickers so
        // editing starts over.
        scaleImageView.setImageBitmap(sourceBitmap);
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        mixImageView.reset();
        mixImageView.setEditable(true);
    }

    public static void start(Context context, String srcPicPath) {
        Intent intent = new Intent(context, MixImageEditActivity.class);
        intent.putExtra("ext_src_pic_path", srcPicPath);
        context.startActivity(intent);
    }

    private String buildCacheFilePath(CommonUtils.CacheFileType cacheFileType) {
        String retPath = null;
        // The name is the current time in milliseconds plus ".png"; null is returned when the
        // cache directory is null or does not exist.
        File clipFacePicsFile = CommonUtils.getCacheDir(cacheFileType);
        if(clipFacePicsFile != null && clipFacePicsFile.exists()) {
            retPath = clipFacePicsFile.getAbsolutePath() + File.separatorChar + System.currentTimeMillis() + ".png";
        }
        return retPath;
    }

    @Subscribe
    public void onEventMainThread(MixImageCloseEvent mixImageCloseEvent) {
        finish();
    }

    @Subscribe
    public void onEventMainThread(StickerAddEvent stickerAddEvent) {
        if(stickerAddEvent == null) {
            return;
        }
        // A non-empty URL takes precedence over a resource id; an event with neither adds nothing.
        if(!TextUtils.isEmpty(stickerAddEvent.url)) {
            addStickerFromUrl(stickerAddEvent.url, stickerAddEvent.width, stickerAddEvent.height);
        } else if(stickerAddEvent.resId != 0) {
            addStickerFromResource(stickerAddEvent.resId, stickerAddEvent.width, stickerAddEvent.height);
        }
    }

    private void addStickerFromUrl(String stickerUrl, int stickerSourceWidth, int stickerSourceHeight) {
        placeSticker(stickerUrl, 0, stickerSourceWidth, stickerSourceHeight);
    }

    private void addStickerFromResource(@DrawableRes int resId, int stickerSourceWidth, int stickerSourceHeight) {
        placeSticker(null, resId, stickerSourceWidth, stickerSourceHeight);
    }

    private void placeSticker(String stickerUrl, @DrawableRes int resId, int stickerSourceWidth, int stickerSourceHeight) {
        // New stickers start at the centre of the edit area.
        int originX = editLayout.getWidth() / 2;
        int originY = editLayout.getHeight() / 2;
        int imageViewerWidth = (int)(sourceBitmap.getWidth() * mixImageView.getScale());
        int imageViewerHeight = (int)(sourceBitmap.getHeight() * mixImageView.getScale());
        boolean refer = mixImageView.getZoomRefer();
        // The offset is the gap between the edit area and the displayed image along the
        // non-reference axis: vertical when the width is the reference, horizontal otherwise. For
        // example, an edit height of 1600 and an image height of 1200 give 200.
        int offsetY = refer ? (editLayout.getHeight() - imageViewerHeight) / 2 : (editLayout.getWidth() - imageViewerWidth) / 2;
        mixImageView.clearSelection();
        int[] stickerSize = computeStickerSize(stickerSourceWidth, stickerSourceHeight, imageViewerWidth, imageViewerHeight);
        // A computed size of zero, which comes from a 0x0 source on a nonzero image, drops the
        // sticker.
        if(stickerSize.length > 1 && stickerSize[0] > 0 && stickerSize[1] > 0) {
            int stickerWidth = stickerSize[0];
            int stickerHeight = stickerSize[1];
            if(!TextUtils.isEmpty(stickerUrl)) {
                mixImageView.addSticker(stickerUrl, originX, originY, stickerWidth, stickerHeight, 0, offsetY, refer);
            } else if(resId != 0) {
                mixImageView.addResSticker(resId, originX, originY, stickerWidth, stickerHeight, 0, offsetY, refer);
            }
        }
    }

    /**
     * Keeps the sticker's source size unless its longer side exceeds the displayed image by more
     * than 100 px, in which case that side becomes the image size minus 100 and the other keeps
     * the aspect ratio. For example, an 800x400 sticker on a 600-wide image becomes 500x250, while
     * 300x300 on 600x600 stays 300x300.
     */
    private int[] computeStickerSize(int stickerSourceWidth, int stickerSourceHeight, int imageViewerWidth, int imageViewerHeight) {
        int defaultStickerWidth = MixImageItem.DEFAULT_STICKER_WIDTH, defaultStickerHeight = MixImageItem.DEFAULT_STICKER_HEIGHT;
        int stickerWidth = defaultStickerWidth;
        int stickerHeight = defaultStickerHeight;

        // Defaults are used only when all four sizes are zero.
        if(stickerSourceWidth == 0 && stickerSourceHeight == 0 && imageViewerHeight == 0 && imageViewerWidth == 0) { // 0，0
            stickerWidth = defaultStickerWidth;
            stickerHeight = defaultStickerHeight;
        } else if(stickerSourceWidth >= stickerSourceHeight && (stickerSourceWidth - imageViewerWidth) > 100) { // 贴纸图片宽>=贴纸图片高
            stickerWidth = imageViewerWidth - 100;
            stickerHeight = (int)(stickerWidth * ((double)stickerSourceHeight / stickerSourceWidth));
        } else if(stickerSourceHeight >= stickerSourceWidth && (stickerSourceHeight - imageViewerHeight) > 100) { // 贴纸图片高>=贴纸图片宽
            stickerHeight = imageViewerHeight - 100;
            stickerWidth = (int)(stickerHeight * ((double)stickerSourceWidth / stickerSourceHeight));
        } else {
            stickerWidth = stickerSourceWidth;
            stickerHeight = stickerSourceHeight;
        }
        return new int[]{stickerWidth, stickerHeight};
    }

    private void openResultPage() {
        // Called from the merge thread right after the file is saved.
        MixImageResultActivity.start(this, resultPath);
        reportMixSuccess();
    }

    private void reportMixSuccess() {
        if(horizontalList != null && horizontalList.getCurrItem() != null) {
            MixImageItem mixImageItem = horizontalList.getCurrItem();
            // Type 0 items are reported by URL; any other type by resource id.
            if(mixImageItem.type == 0) {
                StatisticsUtil2.onEventValue("StickerMixSuccess", mixImageItem.url);
            } else {
                StatisticsUtil2.onEventValue("StickerMixSuccess", String.valueOf(mixImageItem.resId));
            }
        }
    }
}
