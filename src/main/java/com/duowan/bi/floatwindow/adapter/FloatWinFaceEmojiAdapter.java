/*
 * Shows face-swap templates in a grid, and each cell composites the chosen face or faces onto the
 * template image. Mode 1 uses the single face; any other mode needs both pair faces, and when the
 * needed faces are missing the plain template is shown. A composite is cached under a path keyed
 * by the template and the face URLs. On a cache miss the template is downloaded, composited with
 * WatermarkCompositeTask and recorded in the item's localPath. Each view's tag holds the item it
 * currently shows, and async callbacks check it so a recycled cell never gets another item's
 * result.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.doutu.face.WatermarkCompositeTask;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.SignUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 悬浮窗-换脸表情适配器
 */
public class FloatWinFaceEmojiAdapter extends BaseQuickAdapter<DoutuFloatWinFaceImage, FloatWinEmojiViewHolder> {
    private FloatWinEmojiAdapter.OnItemPreviewListener previewListener;

    private FaceObjImg faceImgFirst; //单脸模式下脸部数据
    private FaceObjImg faceImgSecond; //双脸模式下，脸1数据
    private FaceObjImg faceImgThird; //双脸模式下，脸2数据

    private boolean destroyed = false; //adapter 是否销毁
    private int mode; //显示模式
    private int faceIndex;  //换脸字段

    public final int itemSizePx;  //尺寸

    public FloatWinFaceEmojiAdapter(Context context, int columnCount) {
        super(R.layout.float_win_emoji_layout);
        // Cell size for columnCount columns with a 10dp gap around and between them: for 4 columns
        // on a 1080px screen where 10dp is 30px, (1080 - 150) / 4 = 232.
        itemSizePx = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, (columnCount + 1) * 10)) / columnCount;
    }

    /**
     * Only sets a flag that the download and composite callbacks check; work that has already
     * started still runs to its end.
     */
    public void onDestroy() {
        destroyed = true;
    }

    /**
     * 设置预览
     *
     * @param listener
     */
    public void setPreviewListener(FloatWinEmojiAdapter.OnItemPreviewListener listener) {
        this.previewListener = listener;
    }

    /**
     * Forces the cell height to itemSizePx, so the item view's params must be
     * RecyclerView.LayoutParams. Outside mode 1 with a pair face missing, it loads nothing and
     * convert's placeholder stays.
     */
    public void bindFaceImage(FloatWinEmojiViewHolder holder, final DoutuFloatWinFaceImage faceImg) {
        View layoutView = holder.getView(R.id.fw_emoji_layout);
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) layoutView.getLayoutParams();
        params.height = itemSizePx;
        layoutView.setLayoutParams(params);
        if (faceImg != null) {
            SimpleDraweeView content = holder.getView(R.id.fw_emoji_sdv);
            if (mode == 1) {
                loadImage(content, faceImg, faceImgFirst, null, faceIndex);
            } else if (faceImgSecond != null && faceImgThird != null) {
                loadImage(content, faceImg, faceImgSecond, faceImgThird, faceIndex);
            }
        }
    }


    @Override
    protected void convert(FloatWinEmojiViewHolder helper, DoutuFloatWinFaceImage item) {
        SimpleDraweeView content = helper.getView(R.id.fw_emoji_sdv);
        // The placeholder goes in first, so a recycled cell never shows the previous item's image
        // while the new one loads.
        ImageSelectorUtil.displayResource(content, R.drawable.bi_photo_default_color_drawable_f2f2f2);

        if (mode == 1) { //单脸模式
            if (faceImgFirst == null) {
                helper.setData(item.mDouTuHotImg, itemSizePx);
            } else {
                bindFaceImage(helper, item);
            }
        } else if (faceImgSecond != null && faceImgThird != null) {
            bindFaceImage(helper, item);
        } else {
            helper.setData(item.mDouTuHotImg, itemSizePx);
        }

        //表情预览处理
        helper.getConvertView().setOnTouchListener(new FloatWinEmojiAdapter.EmojiTouchListener(getRecyclerView(), item.mDouTuHotImg, helper.getLayoutPosition(), previewListener));
    }

    /**
     * Judged from the app-wide FaceObjImg.getFaceIssued() value, not from the mode set by
     * setDisplayMode. Issued value 1 needs the single face; any other value needs both pair faces.
     */
    public boolean isFaceReady() {
        if (FaceObjImg.getFaceIssued() == 1) {
            return faceImgFirst != null;
        } else {
            return faceImgSecond != null && faceImgThird != null;
        }
    }

    private void loadImage(final SimpleDraweeView view, final DoutuFloatWinFaceImage faceImage, final FaceObjImg faceObj0, final FaceObjImg faceObj1, int fieldIndex) {
        if (faceObj0 == null && faceObj1 == null) return;
        // Tagging the view with this item lets the callbacks below tell whether the view has since
        // been rebound.
        view.setTag(faceImage);
        final String cachePath = buildCachePath(faceImage, faceObj0, faceObj1, fieldIndex);  //从换脸模板查询缓存地址
        // A cache hit needs localPath to equal this exact key and the file to still exist. A
        // changed face gives a new key, so an old composite is not reused.
        if (!TextUtils.isEmpty(faceImage.mDouTuHotImg.localPath) && faceImage.mDouTuHotImg.localPath.equals(cachePath) && new File(faceImage.mDouTuHotImg.localPath).exists()) {
            ImageSelectorUtil.displayImage(view, faceImage.mDouTuHotImg.localPath);
        } else {
            File file = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
            File imgFile = new File(file, SignUtil.sign(faceImage.mDouTuHotImg.fpic));
            FileLoader.INSTANCE.downloadFile(imgFile.getAbsolutePath(), faceImage.mDouTuHotImg.fpic, true, false,
                    new IDownloadListener() {
                        @Override
                        public void onLoadingStarted(String uri) {

                        }

                        @Override
                        public void onLoadingFailed(String uri, String url) {

                        }

                        @Override
                        public void onLoadingProgressUpdate(String uri, int current) {

                        }

                        @Override
                        public void onLoadingComplete(String uri, String url) {
                            DoutuFloatWinFaceImage position = (DoutuFloatWinFaceImage) view.getTag();
                            // If the adapter was destroyed or the view was rebound, no composite
                            // is made; the plain background URL is shown only if the view still
                            // shows this item.
                            if (destroyed || faceImage != position) {
                                if (faceImage == position) {
                                    ImageSelectorUtil.displayImage(view, faceImage.mDouTuHotImg.fpic);
                                }
                                return;
                            }

                            // The background is the url passed to onLoadingComplete. Face paths
                            // are collected with the faceIndex field as it stands when the
                            // download ends, not with the fieldIndex argument.
                            new WatermarkCompositeTask.Builder()
                                    .setBgPath(url)
                                    .setDstPath(cachePath)
                                    .setFacePaths(collectFacePaths(faceObj0, faceObj1, faceIndex))
                                    .setCategory(faceImage.mFaceCategoryListDataBean)
                                    .setListener(new WatermarkCompositeTask.CompositeListener() {
                                        @Override
                                        public void onCompositeResult(boolean success, String msg, final String path, FaceCategoryListDataBean categoryListDataBean) {
                                            if (destroyed || !success) return;
                                            DoutuFloatWinFaceImage curr = (DoutuFloatWinFaceImage) view.getTag();
                                            // Matches the category imgId against the item now
                                            // tagged on the view, because the view may have been
                                            // rebound while compositing ran.
                                            if (categoryListDataBean.imgId.equals(curr.mFaceCategoryListDataBean.imgId)) {
                                                // Storing the path here makes the next bind of this
                                                // item a cache hit.
                                                curr.mDouTuHotImg.localPath = path;
                                                // Posts the display to the main thread, so the view
                                                // is only touched there whatever thread delivers the
                                                // result.
                                                TaskExecutor.getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ImageSelectorUtil.displayImage(view, path);
                                                    }
                                                });
                                            }
                                        }
                                    })
                                    .build().startComposite();
                        }
                    });
        }
    }

    /**
     * The key is listid followed by the signed URL of each face for fieldIndex, skipping null
     * faces and empty URLs, and the whole key is signed again to form the file name. In
     * single-face mode the key is listid plus one signed URL, so the same template with another
     * face or field index maps to a different file.
     */
    private String buildCachePath(DoutuFloatWinFaceImage imageData, FaceObjImg faceImg0, FaceObjImg faceObj1, int fieldIndex) {
        StringBuilder cacheFileName = new StringBuilder();
        cacheFileName.append(imageData.mDouTuHotImg.listid);
        if (faceImg0 != null) {
            String faceUrl0 = faceImg0.getFaceUrl(fieldIndex);
            if (!TextUtils.isEmpty(faceUrl0)) {
                cacheFileName.append(SignUtil.sign(faceUrl0));
            }
        }
        if (faceObj1 != null) {
            String faceUrl1 = faceObj1.getFaceUrl(fieldIndex);
            if (!TextUtils.isEmpty(faceUrl1)) {
                cacheFileName.append(SignUtil.sign(faceUrl1));
            }
        }
        File cacheFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        File imgFile = new File(cacheFile, SignUtil.sign(cacheFileName.toString()));
        return imgFile.getAbsolutePath();
    }

    /**
     * Local face file paths in face0, face1 order, skipping null faces and empty paths, so the
     * list holds zero to two entries.
     */
    public ArrayList<String> collectFacePaths(FaceObjImg faceImg0, FaceObjImg faceImg1, int fieldIndex) {
        ArrayList<String> result = new ArrayList<>();
        if (faceImg0 != null && !TextUtils.isEmpty(faceImg0.getFaceFilePath(fieldIndex))) {
            result.add(faceImg0.getFaceFilePath(fieldIndex));
        }
        if (faceImg1 != null && !TextUtils.isEmpty(faceImg1.getFaceFilePath(fieldIndex))) {
            result.add(faceImg1.getFaceFilePath(fieldIndex));
        }
        return result;
    }

    /**
     * 设置显示方式
     *
     * @param faceFiledId  脸部换脸字段
     */
    public void setDisplayMode(int mode, int faceFiledId) {
        // Only stores the values; nothing is rebound until the caller refreshes the adapter.
        this.mode = mode;
        this.faceIndex = faceFiledId;
    }

    /**
     * 设置脸部输入图片
     */
    public void setFaces(FaceObjImg faceImg, FaceObjImg faceObj1, FaceObjImg faceObj2) {
        // Also only stored: the first face serves mode 1 and the other two serve pair mode.
        this.faceImgFirst = faceImg;
        this.faceImgSecond = faceObj1;
        this.faceImgThird = faceObj2;
    }

    /**
     * 获取脸部图片状态 0：单脸模式或双脸都已设置，1：双脸模式下脸1为空，2：双脸模式下脸2为空
     */
    public int getFaceState() {
        // Face 2 is checked only once face 1 is present, so when both are missing the result is 1.
        if (FaceObjImg.getFaceIssued() == 1){
            return 0;
        } else if (faceImgSecond == null) {
            return 1;
        } else  {
            return faceImgThird != null? 0: 2;
        }
    }
}
