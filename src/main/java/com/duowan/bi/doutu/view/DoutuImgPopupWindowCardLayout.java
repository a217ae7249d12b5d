/*
 * Shows one emoticon in a popup card and runs its collect, save-to-gallery, edit and QQ/WeChat
 * share actions. bindImage resets the card for a new image, clears any share entities left from
 * the previous one and, for a logged-in user, asks the server whether the image is collected;
 * asynchronous answers are dropped once the card is destroyed or another image is bound.
 * shareCurrentImage copies the cached image into a share cache file and builds the share entities,
 * whose interceptors report statistics and, for GIFs, hand the file straight to the QQ or WeChat
 * app. setActivity should be called before use, since permission requests, login, sharing and the
 * loading dialog all go through that activity, and onDestroy unregisters the share listener added
 * by the constructor.
 */
package com.duowan.bi.doutu.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bigger.share.IToShareInterceptor;
import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.ui.view.ShareView;
import com.duowan.bi.R;
import com.duowan.bi.biz.tool.DouTuClipFaceEditActivity;
import com.duowan.bi.doutu.DoutuHelper;
import com.duowan.bi.doutu.DouTuActionShareListener;
import com.duowan.bi.doutu.DouTuCardShareListener;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.EmoticonIsStoreRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.IsStoreEmoticonRequest;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.LoadingDialog3;
import com.duowan.bi.view.ToastUtil;
import com.facebook.animated.gif.GifImage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;

public class DoutuImgPopupWindowCardLayout extends RelativeLayout implements View.OnClickListener {
    private DouTuImgLayout imgLayout;
    protected View editButton;
    protected View downloadButton;
    /**
     * Its icon mirrors the collect state: flipped at once when tapped, corrected by the server's
     * answer or by updateCollectButton after a failed request.
     */
    protected ImageView collectButton;
    private ShareView qqShareView;
    private ShareView wxShareView;
    private ShareView wxMomentShareView;
    /**
     * Visible while a collect-status request is pending; onClick ignores taps on the collect
     * button until it is hidden again.
     */
    private View collectLoadingView;
    protected DouTuHotImg currentImg;
    /**
     * Reset to false by every bindImage, then set by the status response and by successful collect
     * or uncollect callbacks; onClick reads it to choose between collecting and uncollecting.
     */
    protected boolean collected = false;
    /**
     * Added to ShareManager in the constructor and removed in onDestroy.
     */
    private DouTuActionShareListener shareListener;
    /**
     * Set only by onDestroy; the collect-status callback checks it so a late response does not
     * touch a destroyed card.
     */
    protected boolean destroyed = false;
    /**
     * Null until setActivity is called.
     */
    private Activity activity;
    private LoadingDialog3 loadingDialog;
    /**
     * Receives the share file each time shareCurrentImage prepares one.
     */
    private DoutuImgPopupWindow.IFinalShareFileListener finalShareFileListener;
    /**
     * Told which image was removed after a successful uncollect in collectEmoticon.
     */
    private DoutuImgPopupWindow.OnUncollectListener uncollectListener;
    // 上报使用 表情来源哪里
    private int from;

    public DoutuImgPopupWindowCardLayout(Context context) {
        this(context, null);
    }

    public DoutuImgPopupWindowCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout has to be inflated into this view before the findViewById lookups below can
        // find anything.
        inflate(context, R.layout.doutu_img_popup_window_card_layout, this);

        shareListener = new DouTuActionShareListener(context);
        // Paired with removeShareUIListener in onDestroy.
        ShareManager.getInstance().addShareUIListener(shareListener);

        imgLayout = (DouTuImgLayout) findViewById(R.id.doutu_img);
        editButton = findViewById(R.id.btn_edit);
        downloadButton = findViewById(R.id.btn_download);
        collectButton = (ImageView) findViewById(R.id.btn_collect);
        qqShareView = (ShareView) findViewById(R.id.qq_share);
        wxShareView = (ShareView) findViewById(R.id.wx_share);
        wxMomentShareView = (ShareView) findViewById(R.id.wx_moment_share);
        collectLoadingView = findViewById(R.id.collect_loading_pb);

        // The share views get no click listener here; they act through the share entities and
        // interceptors set on them.
        collectButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Installs a DouTuCardShareListener interceptor on each share view; setShareEntities later
     * replaces all three with its own interceptors.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        qqShareView.setToShareInterceptor(new DouTuCardShareListener(activity, this));
        wxShareView.setToShareInterceptor(new DouTuCardShareListener(activity, this));
        wxMomentShareView.setToShareInterceptor(new DouTuCardShareListener(activity, this));
    }

    /**
     * Run on every bind so the file prepared for a previous image can't be shared for the new one.
     */
    private void clearShareEntities() {
        qqShareView.setShareEntity(null);
        wxShareView.setShareEntity(null);
        wxMomentShareView.setShareEntity(null);
    }

    /**
     * The icon is set to uncollected before the status request returns, so a collected image
     * briefly shows as uncollected. A null image clears the card and sends no request.
     */
    public void bindImage(DouTuHotImg hotImg) {
        collected = false;
        currentImg = hotImg;
        imgLayout.setFrescoScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imgLayout.setPlaceholderImage(R.drawable.doutu_img_loading_bg);
        imgLayout.setHotImg(hotImg);
        collectButton.setImageResource(R.drawable.doutu_pw_icon_uncollected);
        clearShareEntities();
        if (null != hotImg) {
            refreshCollectState(hotImg);

            // pic_type 2 is what setShareEntities treats as a GIF; the moments view is hidden for
            // it, which is why that view's interceptor has no GIF branch.
            wxMomentShareView.setVisibility(hotImg.pic_type == 2 ? GONE : VISIBLE);
            shareListener.setShareType(1);
            shareListener.showErrorDelayed(currentImg.listid);
        }
    }

    public void setOnFinalShareFileListener(DoutuImgPopupWindow.IFinalShareFileListener listener) {
        finalShareFileListener = listener;
    }

    public void setUncollectListener(DoutuImgPopupWindow.OnUncollectListener listener) {
        uncollectListener = listener;
    }

    /**
     * Skipped when no user is logged in (uid -1), leaving the icon as bindImage set it. Status 1
     * marks the image collected, status 2 uncollected, and any other status leaves the state
     * unchanged.
     */
    protected void refreshCollectState(DouTuHotImg hotImg) {
        if (UserModel.getUid() != -1L) {
            final String listId = hotImg.listid;
            collectLoadingView.setVisibility(View.VISIBLE);
            IsStoreEmoticonRequest.request(UserModel.getUid(), listId, new ProtoCallback2() {

                @Override
                public void onResponse(ProtoResponse res) {
                    // Hidden before the checks below, so the collect button is usable again even
                    // when the response is dropped.
                    collectLoadingView.setVisibility(View.GONE);
                    if (!destroyed && res != null) {
                        // The list id captured at request time must still match the bound image.
                        // Example: bind A, request, then bind B before the answer; "A" differs
                        // from B's id, so the answer is dropped and cannot overwrite B's icon.
                        if (currentImg != null && !TextUtils.isEmpty(listId) && listId.equals(currentImg.listid)) {
                            EmoticonIsStoreRsp response = res.getResponse(IsStoreEmoticonRequest.class);
                            if (response != null) {
                                if (response.status == 2) {
                                    collected = false;
                                    collectButton.setImageResource(R.drawable.doutu_pw_icon_uncollected);
                                } else if (response.status == 1) {
                                    collected = true;
                                    collectButton.setImageResource(R.drawable.doutu_pw_icon_collected);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * These three report methods differ only in event names; each needs setFrom to have been
     * called first.
     */
    protected void reportFavorEvent() {
        switch (from) {
            case 0:
                StatisticsUtil2.onEvent("EmojiFavor4Pkg");
                break;
            case 1:
                StatisticsUtil2.onEvent("EmojiFavor4Hot");
                break;
            case 2:
                StatisticsUtil2.onEvent("EmojiFavor4Other");
                break;
        }
    }

    protected void reportShareEvent(String shareType) {
        switch (from) {
            case 0:
                StatisticsUtil2.onEvent("EmojiShare4Pkg", shareType);
                break;
            case 1:
                StatisticsUtil2.onEvent("EmojiShare4Hot", shareType);
                break;
            case 2:
                StatisticsUtil2.onEvent("EmojiShare4Other", shareType);
                break;
        }
    }

    protected void reportSaveEvent() {
        switch (from) {
            case 0:
                StatisticsUtil2.onEvent("EmojiSavePkg");
                break;
            case 1:
                StatisticsUtil2.onEvent("EmojiSaveHot");
                break;
            case 2:
                StatisticsUtil2.onEvent("EmojiSaveOther");
                break;
        }
    }

    /**
     * Returns the inverse of canShare: false once the share entities are set and the listener
     * notified, true when storage permission is not yet granted or no share file could be made. A
     * null currentImg yields no file, because getCachedFile returns null for it.
     */
    public boolean shareCurrentImage() {
        boolean canShare = false;
        if (PermissionUtils.requestStoragePermission(activity, 12344)) {
            File shareFile = prepareShareFile(currentImg);
            if (null != shareFile) {
                setShareEntities(currentImg.pic_type == 2, shareFile);
                canShare = true;
                finalShareFileListener.finalShareFile(shareFile);
            }
        }
        return !canShare;
    }

    /**
     * Works only from the local cache and never downloads: returns null when the image isn't
     * cached, the cache directory is unavailable or the copy fails. The copy's name comes from
     * currentImg's URL, which matches hotImg for every caller in this class.
     */
    protected File prepareShareFile(DouTuHotImg hotImg) {
        File cachedFile = getCachedFile(hotImg);
        if (null != cachedFile) {
            File shareCacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
            if (null != shareCacheDir) {
                File shareFile = new File(shareCacheDir, UrlStringUtils.toFileName(DoutuHelper.urlFromData(currentImg)));
                boolean isSuccess = FileUtils.copyFile(cachedFile, shareFile);
                if (isSuccess) {
                    return shareFile;
                }
            }
        }
        return null;
    }

    protected void setShareEntities(boolean gifPic, File shareFile) {
        // GIFs (pic_type 2) use share type 3 and everything else type 1; the same type, file, id
        // and stickId extras go into all three entities.
        final int shareType = gifPic ? 3 : 1;
        Bundle stickShareParams = new Bundle();
        stickShareParams.putString("stickId", currentImg.listid);
        qqShareView.setShareEntity(new ShareEntity.Builder()
                .setId("doutu_action_pop")
                .setPlatform(1)
                .setQqScene(2)
                .setShareType(shareType)
                .setImageFile(shareFile)
                .setExtras(stickShareParams)
                .build());
        // The WeChat chat and moments entities differ only in wx scene, 0 here and 1 below.
        wxShareView.setShareEntity(new ShareEntity.Builder()
                .setId("doutu_action_pop")
                .setPlatform(2)
                .setWxScene(0)
                .setShareType(shareType)
                .setImageFile(shareFile)
                .setExtras(stickShareParams)
                .build());
        wxMomentShareView.setShareEntity(new ShareEntity.Builder()
                .setId("doutu_action_pop")
                .setPlatform(2)
                .setWxScene(1)
                .setShareType(shareType)
                .setImageFile(shareFile)
                .setExtras(stickShareParams)
                .build());
        qqShareView.setToShareInterceptor(new IToShareInterceptor() {
            @Override
            public boolean shareIntercept() {
                reportShareEvent("QQ");
                if (shareType == 3) {
                    ShareUtil.shareFileToApp(activity, prepareShareFile(currentImg), "com.tencent.mobileqq", "image/*");
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void setEntity(ShareEntity entity) {

            }
        });
        wxShareView.setToShareInterceptor(new IToShareInterceptor() {
            @Override
            public boolean shareIntercept() {
                reportShareEvent("WX");
                if (shareType == 3) {
                    ShareUtil.shareFileToApp(activity, prepareShareFile(currentImg), "com.tencent.mm", "image/*");
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void setEntity(ShareEntity entity) {

            }
        });
        // Only reports the share; this view is hidden for GIFs, so it has no direct-send branch.
        wxMomentShareView.setToShareInterceptor(new IToShareInterceptor() {
            @Override
            public boolean shareIntercept() {
                reportShareEvent("WX-CIRCLE");
                return false;
            }

            @Override
            public void setEntity(ShareEntity entity) {

            }
        });
    }

    /**
     * Pending status requests are not cancelled; their callbacks see the flag and skip updating
     * the views.
     */
    public void onDestroy() {
        destroyed = true;
        if (shareListener != null) {
            ShareManager.getInstance().removeShareUIListener(shareListener);
        }
    }

    @Override
    public void onClick(View view) {
        // The favor event is reported before any check, so ignored taps and taps that send the
        // user to login are counted too. The icon flips before the request: with collected false
        // the flag is 1 (collect) and the collected icon shows; if the request fails,
        // updateCollectButton puts it back.
        if (view == collectButton) {
            reportFavorEvent();
            if (currentImg != null && collectLoadingView.getVisibility() == View.GONE) {
                if (UserModel.getUid() == -1L) {
                    ImageViewerLauncher.startLogin(activity);
                } else {
                    int collectOptFlag = collected ? 2 : 1;
                    collectButton.setImageResource(collectOptFlag == 1 ? R.drawable.doutu_pw_icon_collected : R.drawable.doutu_pw_icon_uncollected);

                    collectEmoticon(currentImg, collectOptFlag);
                }
            }
            // collected changes only inside the collectEmoticon callback, so the label is chosen
            // from whatever value it holds once that call returns.
            StatisticsUtil2.onEvent(activity, "EmojiFavorBtnClick", collected ? "取消收藏" : "收藏");
        } else if (view == downloadButton) {
            // The save event is counted before the permission, URL and network checks.
            reportSaveEvent();
            if (PermissionUtils.requestStoragePermission(activity, 12344)) {
                if (!TextUtils.isEmpty(DoutuHelper.urlFromData(currentImg))) {
                    if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                        ToastUtil.showToast(R.string.net_null);
                    } else {
                        saveImage();
                        StickerOperateRequest.sendOperate(1, currentImg.listid, 2);
                    }
                }
            }
        } else if (view == editButton) {
            // Works on a fresh share copy. Stills and single-frame GIFs open the face editor;
            // multi-frame GIFs, or data GifImage cannot decode, open the image viewer instead.
            if (currentImg != null) {
                File shareFile = prepareShareFile(currentImg);
                if (shareFile != null) {
                    if (!ImageUtil.isGifFile(shareFile.getAbsolutePath())) {
                        DouTuClipFaceEditActivity.start(getContext(), shareFile.getAbsolutePath());
                    } else {
                        try {
                            // The whole file is read into memory because GifImage.create decodes
                            // from a byte array; any read or decode error is only printed, and the
                            // operate request below is still sent.
                            byte[] data = new byte[(int) shareFile.length()];
                            FileInputStream fis = new FileInputStream(shareFile);
                            try {
                                fis.read(data);
                            } finally {
                                fis.close();
                            }
                            GifImage gifImage = GifImage.create(data);
                            if (null != gifImage) {
                                if (gifImage.getFrameCount() > 1) {
                                    ImageViewerLauncher.startImgViewer(activity, currentImg, currentImg.listid);
                                } else {
                                    DouTuClipFaceEditActivity.start(getContext(), shareFile.getAbsolutePath());
                                }
                            } else {
                                ImageViewerLauncher.startImgViewer(activity, currentImg, currentImg.listid);
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                    StickerOperateRequest.sendOperate(1, currentImg.listid, 3);
                }
            }
        }
    }

    /**
     * Saves into DCIM/Camera, creating that folder when needed, by copying the cached image
     * without downloading. A missing cache entry gives a network-interrupted message when offline
     * and a generic failure otherwise; any exception gives the generic failure.
     */
    private void saveImage() {
        try {
            final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (directory != null && directory.exists()) {
                final File targetDir = new File(directory, "Camera");
                if (!targetDir.exists()) {
                    if (!targetDir.mkdirs()) {
                        ToastUtil.showError("请检查是否有SD卡");
                        return;
                    }
                }

                final File imageFile = new File(targetDir, UrlStringUtils.toFileName(getSaveFileName()));
                // A file with the same name counts as already saved and is reported as a success
                // without copying again.
                if (imageFile.exists()) {
                    ToastUtil.showSuccess("已保存到相册");
                    return;
                }

                final File cacheFile = getCachedFile(currentImg);

                if (cacheFile != null && cacheFile.exists()) {
                    showLoading("保存图片中");

                    // The copy runs off the calling thread with the loading dialog shown; the
                    // callback hides it and, on success, tells the media scanner about the new
                    // file so the gallery lists it.
                    FileUtils.copyFileAsync(cacheFile, imageFile, new TaskExecutor.Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean success) {
                            hideLoading();
                            if (!success) {
                                ToastUtil.showError("保存失败，请检查是否有SD卡");
                            } else {
                                FileUtils.notifyMediaScanner(AppContextHolder.getAppContext(), imageFile);
                                ToastUtil.showSuccess("已保存到相册");
                            }
                        }
                    });
                } else {
                    ToastUtil.showError(NetUtils.NetType.NULL == NetUtils.getNetType() ? "已中断\n请检查网络链接" : "保存图片失败");
                }
            } else {
                ToastUtil.showError("请检查是否有SD卡");
            }
        } catch (Exception e) {
            ToastUtil.showError("保存图片失败");
        }
    }

    /**
     * Subclasses can override this to change the saved name; the value still goes through
     * UrlStringUtils.toFileName.
     */
    protected String getSaveFileName() {
        return DoutuHelper.urlFromData(currentImg);
    }

    /**
     * Restores the icon after a failed request, and only while hotImg is still the bound image.
     * Example: tapping an uncollected image sends flag 1 and shows the collected icon; on failure
     * flag 1 shows uncollected again.
     */
    protected void updateCollectButton(DouTuHotImg hotImg, int operationFlag) {
        if (currentImg != null && !TextUtils.isEmpty(currentImg.listid) && currentImg.listid.equals(hotImg.listid)) {
            if (operationFlag == 1) {
                collectButton.setImageResource(R.drawable.doutu_pw_icon_uncollected);
            } else if (operationFlag == 2) {
                collectButton.setImageResource(R.drawable.doutu_pw_icon_collected);
            }
        }
    }

    protected void collectEmoticon(final DouTuHotImg hotImg, final int collectOptFlag) {
        if (hotImg != null) {
            // pic_type 1 uses fthumb and pic_type 2 fgif_thumb; any other type, or an empty thumb,
            // sends no request at all.
            String thumb = null;
            if (hotImg.pic_type == 1) {
                thumb = hotImg.fthumb;
            } else if (hotImg.pic_type == 2) {
                thumb = hotImg.fgif_thumb;
            }

            if (!TextUtils.isEmpty(thumb)) {
                DoutuHelper.instance.collectEmoticon(hotImg.listid, thumb, collectOptFlag, new DoutuHelper.OnCollectListener() {
                    @Override
                    public void collectCallback(boolean isSuc, int flag, String msg, String listid) {
                        // Results for an image that is no longer bound are ignored. On success
                        // flag 1 sets collected, and flag 2 notifies uncollectListener before
                        // clearing it.
                        if (currentImg != null && listid.equals(currentImg.listid)) {
                            if (isSuc) {
                                if (flag == 1) {
                                    collected = true;
                                } else if (flag == 2) {
                                    if (uncollectListener != null) {
                                        uncollectListener.uncollectEmoticon(hotImg);
                                    }
                                    collected = false;
                                }
                            } else {
                                updateCollectButton(hotImg, flag);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The dialog is built lazily on the activity and reused for later calls.
     */
    protected void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(activity);
        }

        loadingDialog.showLoading(text);
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hideLoading();
        }
    }

    /**
     * Returns null for a null image, an empty URL or a URL with no cached file; it never fetches
     * anything.
     */
    protected File getCachedFile(DouTuHotImg hotImg) {
        if (hotImg != null) {
            String urlString = DoutuHelper.urlFromData(hotImg);
            if (!TextUtils.isEmpty(urlString)) {
                File cacheFile = CommonUtils.getCachedFileByUrl(urlString);
                if (cacheFile == null) {
                    cacheFile = CommonUtils.getCachedFileByUrl(urlString);
                }
                return cacheFile;
            }
        }
        return null;
    }
}
