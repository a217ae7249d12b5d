/*
 * Binds a grid of sticker cells that show either the network image or, once a user name is set, a
 * locally composited version with that name written in. convert loads a placeholder and then
 * either binds the remote image through the view holder or goes down the download-and-composite
 * path in loadFaceImage. That path caches results per sticker and name. The view's tag records
 * which sticker the cell shows, so late callbacks for a reused cell are dropped. withUserName
 * builds the copy of the text layout that the compositor receives.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.doutu.face.WatermarkCompositeTask;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.TextPositionBean;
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
import java.util.List;

public class FloatWinNameEmojiAdapter extends BaseQuickAdapter<DoutuFloatWinFaceImage, FloatWinEmojiViewHolder> {

    /**
     * Cell edge in pixels: the screen width minus a 10dp gutter on each side of every column,
     * split evenly. With span 4 on a 1080 px screen at density 3, (1080 − 150) / 4 = 232 px after
     * integer division.
     */
    public final int itemSize;
    private FloatWinEmojiAdapter.OnItemPreviewListener previewListener;
    private String userName;//不为空时使用本地合成的贴纸
    /**
     * While true, pending download and composite callbacks return without touching any view.
     */
    private boolean released = false;

    public FloatWinNameEmojiAdapter(Context context) {
        this(context, 4);
    }

    public FloatWinNameEmojiAdapter(Context context, int span) {
        super(R.layout.float_win_emoji_layout);
        itemSize = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(context, 10 * (span + 1))) / span;
    }

    public void setPreviewListener(FloatWinEmojiAdapter.OnItemPreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    protected void convert(FloatWinEmojiViewHolder helper, DoutuFloatWinFaceImage item) {
        SimpleDraweeView faceSdv = helper.getView(R.id.fw_emoji_sdv);
        // The placeholder goes in first so a reused cell doesn't show its previous sticker while
        // the new one loads or composites.
        ImageSelectorUtil.loadImageRes(faceSdv, R.drawable.bi_photo_default_color_drawable_f2f2f2);
        if (TextUtils.isEmpty(userName)) {//未设置用户名，使用网络图片
            // isLocal is written on the item itself so it matches the branch taken here.
            item.mDouTuHotImg.isLocal = false;
            helper.setData(item.mDouTuHotImg, itemSize);
        } else {//设置了用户名，使用本地合成图片
            item.mDouTuHotImg.isLocal = true;
            bindLocalItem(helper, item);
        }
        // Touch handling comes from the sibling emoji adapter and is keyed to this cell's layout
        // position.
        helper.getConvertView().setOnTouchListener(new FloatWinEmojiAdapter.EmojiTouchListener(getRecyclerView(), item.mDouTuHotImg, helper.getLayoutPosition(), previewListener));
    }

    /**
     * Sets the cell height to itemSize and starts compositing only when both the item and the user
     * name are present.
     */
    public void bindLocalItem(FloatWinEmojiViewHolder holder, DoutuFloatWinFaceImage item) {
        View view = holder.getView(R.id.fw_emoji_layout);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.height = itemSize;
        view.setLayoutParams(layoutParams);

        if (item != null && !TextUtils.isEmpty(userName)) {
            SimpleDraweeView simpleDraweeView = holder.getView(R.id.fw_emoji_sdv);
            loadFaceImage(simpleDraweeView, item, userName);
        }
    }

    /**
     * 合成用户本地贴图，并加载
     * 已有合成文件则直接显示，否则先下载fpic，然后合成，显示到界面，并把存储路径存入mDouTuHotImg
     */
    private void loadFaceImage(final SimpleDraweeView imageView, final DoutuFloatWinFaceImage image, final String userName) {
        // Tagging the view with the requested sticker lets later callbacks check that it is still
        // the one displayed.
        imageView.setTag(image);
        final String compositeFileAbsPath = buildCachePath(image, userName);
        // A stored composite is reused only if its path matches the one built for the current name
        // and the file still exists. A name change produces a new path and forces a new composite.
        if (!TextUtils.isEmpty(image.mDouTuHotImg.localPath)
                && image.mDouTuHotImg.localPath.equals(compositeFileAbsPath)//当前合成路径和该值是相同的
                && new File(image.mDouTuHotImg.localPath).exists()) {
            ImageSelectorUtil.loadImage(imageView, image.mDouTuHotImg.localPath);
            return;
        }
        // 下载图片到临时目录
        File tmpPath = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        // The source image is downloaded into the temp folder under the MD5 of its fpic URL.
        final File downFile = new File(tmpPath, SignUtil.md5(image.mDouTuHotImg.fpic));
        FileLoader.INSTANCE.downloadFile(downFile.getAbsolutePath(), image.mDouTuHotImg.fpic, true, false, new IDownloadListener() {
            @Override
            public void onLoadingStarted(String url) {
                //ignore
            }

            @Override
            public void onLoadingProgressUpdate(String url, int progress) {
                //ignore
            }

            @Override
            public void onLoadingComplete(String url, String filePath) {
                // 设置文字/位置，合成
                DoutuFloatWinFaceImage tag = (DoutuFloatWinFaceImage) imageView.getTag();
                // Drops the download if the adapter was released or the view now shows a different
                // sticker object.
                if (released || image != tag) {
                    return;
                }

                new WatermarkCompositeTask.Builder()
                        .setBgPath(filePath)
                        .setDstPath(compositeFileAbsPath)
                        .setFacePaths(null)
                        .setCategory(withUserName(image.mFaceCategoryListDataBean, userName))
                        .setListener(new WatermarkCompositeTask.CompositeListener() {
                            @Override
                            public void onCompositeResult(boolean success, String errMsg, final String outPath, FaceCategoryListDataBean faceCategoryListDataBean) {
                                // A failed composite is ignored and the placeholder stays visible.
                                if (released || !success) {
                                    return;
                                }
                                DoutuFloatWinFaceImage tag = (DoutuFloatWinFaceImage) imageView.getTag();
                                // Comparison is by imgId against the view's current tag. The
                                // output path is stored on that tagged item, so its next bind
                                // takes the cached branch above.
                                if (faceCategoryListDataBean.imgId.equals(tag.mFaceCategoryListDataBean.imgId)) {
                                    //仅当视图仍对应同一贴图时才保存并显示
                                    tag.mDouTuHotImg.localPath = outPath;
                                    // Display is posted to the main handler so the view is only
                                    // touched on the UI thread.
                                    TaskExecutor.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageSelectorUtil.loadImage(imageView, outPath);
                                        }
                                    });
                                }
                            }
                        })
                        .build().startComposite();
            }

            @Override
            public void onLoadingFailed(String url, String error) {

            }
        });
    }

    /**
     * The file name is the MD5 of the list id, "-user_name-" and the name, so each sticker and
     * name pair gets its own composite file.
     */
    private String buildCachePath(DoutuFloatWinFaceImage faceImage, String userName) {
        String listId = faceImage.mDouTuHotImg.listid;
        File tmpPath = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        return new File(tmpPath, SignUtil.md5(listId + "-user_name-" + userName)).getAbsolutePath();
    }

    /**
     * Returns a deep copy of the category with every text placeholder replaced by the user name,
     * or null if the bean is null or the name is empty. The text positions are copied first, then
     * each face position is added as an extra text position carrying the name. Finally [T1] and
     * [T2] in every non-empty text are replaced by the name.
     */
    public FaceCategoryListDataBean withUserName(FaceCategoryListDataBean faceCategoryListDataBean, String userName) {
        if (faceCategoryListDataBean != null && !TextUtils.isEmpty(userName)) {
            FaceCategoryListDataBean newBean = new FaceCategoryListDataBean();
            newBean.title = faceCategoryListDataBean.title;
            newBean.imgId = faceCategoryListDataBean.imgId;
            newBean.imgUrl = faceCategoryListDataBean.imgUrl;
            newBean.text = faceCategoryListDataBean.text;
            if (faceCategoryListDataBean.textPosition != null) {
                ArrayList<TextPositionBean> tpList = new ArrayList<>();
                for (int i = 0; i < faceCategoryListDataBean.textPosition.size(); i++) {
                    TextPositionBean tpBean = new TextPositionBean(faceCategoryListDataBean.textPosition.get(i));
                    tpList.add(tpBean);
                }
                newBean.textPosition = tpList;
            }

            // Makes sure there is a list to append face positions to when the source had no text
            // positions.
            if (newBean.textPosition == null) {
                newBean.textPosition = new ArrayList<>();
            }
            if (faceCategoryListDataBean.facePosition != null) {
                for (int k = 0; k < faceCategoryListDataBean.facePosition.size(); k++) {
                    newBean.textPosition.add(new TextPositionBean(faceCategoryListDataBean.facePosition.get(k), userName));
                }
            }
            //替换文字占位符[T1]、[T2]为用户名
            //经过深复制，list内元素出现变化，原数据不受影响
            for (int i = 0; i < newBean.textPosition.size(); i++) {
                String tempStr = newBean.textPosition.get(i).text;
                if (!TextUtils.isEmpty(tempStr)) {
                    tempStr = tempStr.replace("[T1]", userName).replace("[T2]", userName);
                    newBean.textPosition.get(i).text = tempStr;
                }
            }

            return newBean;
        }
        return null;

    }

    /**
     * Only stores the name; cells that are already bound keep their current image until they are
     * bound again.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean hasUserName() {
        return !TextUtils.isEmpty(userName);
    }
}
