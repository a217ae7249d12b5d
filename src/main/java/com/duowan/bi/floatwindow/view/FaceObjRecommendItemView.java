/*
 * Shows a recommended template image with the user's face placed on it. bindData records the face
 * mode and category. loadFaceImage then takes the background from a temp cache file named by the
 * MD5 of its URL, downloading it first if the file is missing. WatermarkCompositeTask draws the
 * chosen face onto that background and writes the result next to it. onCompositeResult then loads
 * the result on the main thread. Callbacks compare their category with the one currently bound, by
 * reference, so results that arrive after the view has been rebound are dropped, and the released
 * flag drops them too.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.doutu.face.WatermarkCompositeTask;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.ManageMyFaceObjListRsp;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.SignUtil;

import java.io.File;
import java.util.ArrayList;

public class FaceObjRecommendItemView extends RelativeLayout implements WatermarkCompositeTask.CompositeListener {
    private SimpleDraweeView imageView;
    private FaceCategoryListDataBean faceCategory;
    private int faceMode;
    /**
     * When true, download and composite results no longer update the image.
     */
    private boolean released;

    public FaceObjRecommendItemView(Context context) {
        this(context, null);
    }

    public FaceObjRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.face_obj_recommend_item_layout, this);
        imageView = (SimpleDraweeView) findViewById(R.id.recommend_img_sdv);
    }

    /**
     * faceMode is stored before the null check. Null inputs show the empty-face placeholder and
     * leave faceCategory unchanged.
     */
    public void bindData(int pos, FaceCategoryListDataBean category, ManageMyFaceObjListRsp myFaceData, int faceMode) {
        this.faceMode = faceMode;
        if (category == null || myFaceData == null) {
            ImageSelectorUtil.loadImageRes(imageView, R.drawable.user_face_empty_icon);
        } else {
            this.faceCategory = category;
            loadFaceImage(pos, category, myFaceData);
        }
    }

    private void loadFaceImage(final int pos, final FaceCategoryListDataBean category, final ManageMyFaceObjListRsp myFaceData) {
        File dir = CommonUtils.getCacheFileDir(CommonUtils.CacheFileType.SdTemp);
        if (category == null || myFaceData == null || dir == null) {
            ImageSelectorUtil.loadImageRes(imageView, R.drawable.user_face_empty_icon);
            return;
        }
        // The cached background is named by the MD5 of its URL. The composite is written beside it
        // as that path plus "_" and the face file's name, so each template and face pair gets its
        // own output file.
        final File cacheFile = new File(dir, SignUtil.md5(category.imgUrl));
        // Mode 1 uses the colour face and any other mode uses the grey face.
        final String facePath = faceMode == 1 ? myFaceData.colorFacePath : myFaceData.grayFacePath;
        final String faceName = new File(facePath).getName();
        final String cacheFilePath = cacheFile.getAbsolutePath() + "_" + faceName;
        // A cached background skips the download and composites at once.
        if (cacheFile.exists()) {
            startComposite(category, facePath, cacheFile.getAbsolutePath(), cacheFilePath);
        } else {
            FileLoader.INSTANCE.downloadFile(cacheFile.getAbsolutePath(), category.imgUrl, true, false, new IDownloadListener() {
                @Override
                public void onLoadingStarted(String imageUri) {

                }

                @Override
                public void onLoadingFailed(String imageUri, String view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, String view) {
                    // If the view was released but still shows this category, the plain background
                    // is loaded from its URL. If the category has changed, nothing happens.
                    // Otherwise the composite starts.
                    if (released || category != faceCategory) {
                        if (category == faceCategory) {
                            ImageSelectorUtil.loadImage(imageView, category.imgUrl);
                        }
                    } else {
                        // Composite user face
                        startComposite(category, facePath, cacheFile.getAbsolutePath(), cacheFilePath);

                    }
                }

                @Override
                public void onLoadingProgressUpdate(String imageUri, int percent) {

                }

            });
        }
    }

    /**
     * cacheFilePath is the downloaded background and cacheFilePath1 is the output path. The
     * category travels with the task so that the result can be matched back to this view.
     */
    private void startComposite(FaceCategoryListDataBean category, String facePath, String cacheFilePath, String cacheFilePath1) {
        ArrayList<String> facePaths = new ArrayList<>();
        facePaths.add(facePath);
        new WatermarkCompositeTask.Builder()
                .setBgPath(cacheFilePath)
                .setFacePaths(facePaths)
                .setDstPath(cacheFilePath1)
                .setListener(this)
                .setCategory(category)
                .build()
                .startComposite();
    }

    @Override
    public void onCompositeResult(boolean success, String bgPath, final String dstPath, FaceCategoryListDataBean dstCategory) {
        // Failed results and results for a category this view no longer shows are dropped. The
        // comparison is by reference.
        if (!success || released || dstCategory != faceCategory) {
            return;
        }

        // Posting to the main handler means the image loads on the UI thread, whatever thread
        // delivers the result.
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ImageSelectorUtil.loadImage(imageView, dstPath);
            }
        });
    }
}
