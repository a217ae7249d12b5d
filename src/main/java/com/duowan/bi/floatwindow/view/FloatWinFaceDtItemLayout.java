/*
 * Shows one doutu face tile in the floating window and turns it into a composite image, if needed,
 * that can be handed out on click. bind stores the item and either shows the fpic URI directly for
 * "addface"/"addname" tiles, or shows a default background and calls loadImage. loadImage reuses a
 * composite already on disk at the path from buildCachePath; otherwise it downloads the background
 * and starts a WatermarkCompositeTask with this view as listener. onCompositeResult records the
 * output path in the item and displays it. onClick passes the item and a file in the DOUTU cache
 * directory to the click listener, copying the file there first when it lives elsewhere.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.doutu.face.WatermarkCompositeTask;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.SignUtil;

import java.io.File;
import java.util.ArrayList;

public class FloatWinFaceDtItemLayout extends RelativeLayout implements View.OnClickListener, WatermarkCompositeTask.CompositeListener {

    private SimpleDraweeView imageView;
    /**
     * Receives the clicked item and its file; the file is null for add tiles and when copying into
     * the DOUTU cache fails.
     */
    private Method.Func2<DouTuHotImg, File, Void> itemClickListener;
    /**
     * Column index given to bind; it is only stored and returned here.
     */
    private int colIndex;
    /**
     * Currently bound item; async callbacks compare against it so results for an item this view no
     * longer shows are dropped.
     */
    private DoutuFloatWinFaceImage faceImage;
    /**
     * When true, download and composite callbacks do nothing.
     */
    private boolean released = false;

    /**
     * The whole tile is the click target, not just the inner image.
     */
    public FloatWinFaceDtItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.float_win_face_dt_layout, this);
        imageView = (SimpleDraweeView) findViewById(R.id.float_win_img_sdv);
        setOnClickListener(this);
    }

    public int getColIndex() {
        return colIndex;
    }

    /**
     * Requires bind to have run with a non-null image.
     */
    public DouTuHotImg getData() {
        return faceImage.mDouTuHotImg;
    }

    @Override
    public void onClick(View v) {
        if(faceImage != null) {
            // Add tiles skip the statistics event and file handling and only report the item with
            // a null file.
            if("addface".equals(faceImage.mDouTuHotImg.listid) || "addname".equals(faceImage.mDouTuHotImg.listid)) {
                if(itemClickListener != null) {
                    itemClickListener.invoke(faceImage.mDouTuHotImg, null);
                }
                return;
            }
            StatisticsUtil2.onEvent("KbFaceEmojiListItemClick");
            // Items without a localPath, such as those whose composite has not finished, ignore
            // the click.
            if(!TextUtils.isEmpty(faceImage.mDouTuHotImg.localPath)) {
                final File doutuCacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
                if(doutuCacheDir != null) {
                    final File localFile = new File(faceImage.mDouTuHotImg.localPath);
                    // A file already inside the DOUTU cache directory is passed on as is, with no
                    // copy.
                    if(localFile.getParent().equals(doutuCacheDir.getAbsolutePath())) {
                        if(itemClickListener != null)
                            itemClickListener.invoke(faceImage.mDouTuHotImg, localFile);
                    }else {
                        // The copy keeps the file name; on success localPath is repointed so the
                        // next click takes the no-copy branch.
                        final File destFile = new File(doutuCacheDir, localFile.getName());
                        FileUtils.copyFile(localFile, destFile, new TaskExecutor.Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean result) {
                                if(result && destFile.exists()) {
                                    faceImage.mDouTuHotImg.localPath = destFile.getAbsolutePath();
                                    if(itemClickListener != null)
                                        itemClickListener.invoke(faceImage.mDouTuHotImg, destFile);
                                }else {
                                    if(itemClickListener != null)
                                        itemClickListener.invoke(faceImage.mDouTuHotImg, null);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onCompositeResult(boolean result, String errMsg, final String path, FaceCategoryListDataBean bean) {
        // Failed composites, released views and unbound views are ignored.
        if(result && !released && faceImage != null) {
            // The view may have been rebound since the task started, so the result is applied only
            // if its imgId matches the item shown now.
            if(bean.imgId.equals(faceImage.mFaceCategoryListDataBean.imgId)) {
                faceImage.mDouTuHotImg.localPath = path;
                // Display is posted to the main handler because view updates must run on the UI
                // thread.
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ImageSelectorUtil.displayImage(imageView, path);
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(Method.Func2<DouTuHotImg, File, Void> listener) {
        this.itemClickListener = listener;
    }


    private void loadImage(final DoutuFloatWinFaceImage image, final FaceGroupRsp male, final FaceGroupRsp female) {
        final String dstPath = buildCachePath(image, male, female);
        // A cache hit needs localPath to equal dstPath and the file to exist; picking a different
        // male or female face changes dstPath, so an old composite is not reused.
        if(!TextUtils.isEmpty(image.mDouTuHotImg.localPath)
                && image.mDouTuHotImg.localPath.equals(dstPath) && new File(image.mDouTuHotImg.localPath).exists()) {
            //已生成缓存
            ImageSelectorUtil.displayImage(imageView, faceImage.mDouTuHotImg.localPath);
        }else {
            //重新生成
            //下载斗图图片
            File sdTempDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
            // The background is cached in SdTemp under the signature of its fpic URL.
            File localFile = new File(sdTempDir, SignUtil.sign(faceImage.mDouTuHotImg.fpic));
            FileLoader.INSTANCE.downloadFile(localFile.getAbsolutePath(), faceImage.mDouTuHotImg.fpic, true, false, new IDownloadListener() {
                @Override
                public void onLoadingStarted(String imageUri) {
                }

                // On failure nothing happens, so the tile keeps the default background set in
                // bind.
                @Override
                public void onLoadingFailed(String imageUri, String failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, String bitmapPath) {
                    // Identity check: if bind switched this view to another item during the
                    // download, this result is dropped.
                    if(released || image != faceImage) return;

                    if(male == null && female == null) {
                        //不需要进行合成
                        ImageSelectorUtil.displayImage(imageView, image.mDouTuHotImg.fpic);
                    }else {
                        //开始合成
                        new WatermarkCompositeTask.Builder()
                                .setBgPath(bitmapPath)
                                .setDstPath(dstPath)
                                .setFacePaths(getFaceFilePaths(male, female))
                                .setCategory(FaceCategoryListDataBean.getCompositeBean(image.mFaceCategoryListDataBean, male, female))
                                .setListener(FloatWinFaceDtItemLayout.this)
                                .build().startComposite();
                    }
                }

                @Override
                public void onLoadingProgressUpdate(String imageUri, int percentage) {
                }
            });
        }
    }

    /**
     * faceImage is replaced even with null; a null item or one without mDouTuHotImg leaves the
     * tile INVISIBLE, so it still takes up its grid space.
     */
    public void bind(DoutuFloatWinFaceImage image, FaceGroupRsp male, FaceGroupRsp female, int col) {
        faceImage = image;
        colIndex = col;
        int visiable = View.INVISIBLE;
        if(image != null && image.mDouTuHotImg != null) {
            visiable = View.VISIBLE;
            if("addname".equals(image.mDouTuHotImg.listid) || "addface".equals(image.mDouTuHotImg.listid)) {
                // Add tiles load fpic straight as a URI, with no download or composite.
                Uri uri = Uri.parse(image.mDouTuHotImg.fpic);
                imageView.setImageURI(uri);
            }else {
                //设置缺省背景图
                ImageSelectorUtil.displayImageRes(imageView, R.drawable.float_win_img_default_bg_shape);
                //开始生成/获取生成图
                loadImage(image, male, female);
            }
        }
        setVisibility(visiable);
    }

    /**
     * Builds the key listid + sign(maleUrl) + sign(femaleUrl), skipping absent or empty URLs, then
     * signs the whole key again to get a file name in SdTemp. For example, listid "12" with only a
     * male URL gives sign("12" + sign(maleUrl)).
     */
    private String buildCachePath(DoutuFloatWinFaceImage image, FaceGroupRsp male, FaceGroupRsp female) {
        StringBuilder builder = new StringBuilder();
        builder.append(image.mDouTuHotImg.listid);
        if(male != null) {
            // The male group is queried with 1 and the female group with 2, here and in
            // getFaceFilePaths.
            String maleUrl = male.getCurrUserImgUrl(1);
            if(!TextUtils.isEmpty(maleUrl)) {
                builder.append(SignUtil.sign(maleUrl));
            }
        }
        if(female != null) {
            String femaleUrl = female.getCurrUserImgUrl(2);
            if(!TextUtils.isEmpty(femaleUrl)) {
                builder.append(SignUtil.sign(femaleUrl));
            }
        }
        File sdTempDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        File dscFile = new File(sdTempDir, SignUtil.sign(builder.toString()));
        return dscFile.getAbsolutePath();
    }

    /**
     * Returns male before female and includes only files that exist on disk, so the list holds
     * zero, one or two paths.
     */
    public ArrayList<String> getFaceFilePaths(FaceGroupRsp male, FaceGroupRsp female) {
        ArrayList<String> paths = new ArrayList<>();
        if(male != null) {
            File maleFile = male.getCurrFaceFile(1);
            if(maleFile != null && maleFile.exists()) {
                paths.add(maleFile.getAbsolutePath());
            }
        }

        if(female != null) {
            File femaleFile = female.getCurrFaceFile(2);
            if(femaleFile != null && femaleFile.exists()) {
                paths.add(femaleFile.getAbsolutePath());
            }
        }
        return paths;
    }

}
