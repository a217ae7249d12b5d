/*
 * A full-screen popup for browsing hot sticker images in a ViewPager, and for collecting, editing,
 * saving to the album or sharing the image on the selected page. Each page change goes through
 * setCurrentImage. That method copies the image's cached file into a share cache so the share
 * views get entities. It also asks the server whether the user has collected the image. When the
 * user swipes to the position just past the loaded items, the next page of the hot list is
 * requested. The popup adds a share UI listener when built and removes it in dismiss, which also
 * hands the browsing state to an optional callback.
 */
package com.duowan.bi.doutu.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.widget.EdgeEffectCompat;
import androidx.viewpager.widget.ViewPager;

import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.ui.view.ShareView;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DoutuHelper;
import com.duowan.bi.doutu.DouTuActionShareListener;
import com.duowan.bi.doutu.DouTuHotImgShareListener;
import com.duowan.bi.doutu.adapter.DouTuHotImgActionPopAdapter;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.entity.EmoticonIsStoreRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.HotBiaoQingRequest;
import com.duowan.bi.proto.IsStoreEmoticonRequest;
import com.duowan.bi.proto.StoreEmoticonDataRequest;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.LoadingDialog3;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DouTuHotImgActionPop extends PopupWindow implements View.OnClickListener {
    /**
     * Length of the simple class name, 20 for "DouTuHotImgActionPop". It is passed as the second
     * argument of every storage permission request made here.
     */
    public static int simpleNameLength = DouTuHotImgActionPop.class.getSimpleName().length();

    /**
     * The image on the selected page, or null; collect, edit, save and the share copy all act on
     * it.
     */
    protected DouTuHotImg currentImg;
    protected FrameLayout modifyImgLayout, downloadImgLayout;
    protected ShareView qqShareView, wxShareView, wxMomentShareView;
    protected DouTuActionShareListener helper;
    /**
     * Collect state of currentImg as last confirmed by the server or by a successful collect
     * request; the button icon is also switched optimistically before that.
     */
    protected boolean collected = false;

    protected OnUncollectListener uncollectListener;

    protected Activity activity;

    protected ImageView collectButton;
    protected View collectLoadingView;
    /**
     * Last file copied into the share cache; finalShare passes whatever value it holds at that
     * moment.
     */
    protected File shareFile;
    protected LoadingDialog3 loadingDialog;
    private DouTuHotImgActionPopAdapter adapter;
    /**
     * Paging state: totalPageCount and totalCount come from the latest list response, currentPage
     * is the selected ViewPager position, and loadedPage counts successful page loads.
     */
    private int totalPageCount;
    private int totalCount;
    private int currentPage;
    private int loadedPage;

    private OnDismissCallback dismissCallback;

    /**
     * Delegates with a zero default style.
     */
    public DouTuHotImgActionPop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reports the adapter's items, currentPage and loadedPage so the caller can restore browsing;
     * adapter is always set once the constructor has run.
     */
    @Override
    public void dismiss() {
        if (dismissCallback != null) {
            dismissCallback.onDouTuHotImgActionPopDismiss(adapter.getItems(), currentPage, loadedPage);
        }
        // Pairs with addShareUIListener in the constructor so the share manager does not keep this
        // listener after the popup is gone.
        ShareManager.getInstance().removeShareUIListener(helper);
        super.dismiss();
    }

    /**
     * Told which image was uncollected after the server confirms an uncollect.
     */
    public interface OnUncollectListener {
        void uncollectEmoticon(DouTuHotImg item);
    }

    /**
     * Receives the paging state when the popup is dismissed.
     */
    public interface OnDismissCallback {
        void onDouTuHotImgActionPopDismiss(List<DouTuHotImg> items, int currentPage, int loadedPage);
    }

    public DouTuHotImgActionPop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The activity is resolved from the context because the share helper, dialogs and
        // launchers all need an Activity.
        activity = AppContextHolder.getActivity(context);
        helper = new DouTuActionShareListener(activity);
        ShareManager.getInstance().addShareUIListener(helper);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.doutu_hot_img_action_layout, null);
        setContentView(contentView);

        // 半透明背景
        setBackgroundDrawable(new ColorDrawable(0x50000000));
        // Focusable so the popup takes touches and key events while shown.
        setFocusable(true);

        modifyImgLayout = contentView.findViewById(R.id.modify_img_fl);
        downloadImgLayout = contentView.findViewById(R.id.download_img_fl);

        // 分享按钮
        qqShareView = contentView.findViewById(R.id.qq_share);
        wxShareView = contentView.findViewById(R.id.wx_share);
        wxMomentShareView = contentView.findViewById(R.id.wx_moment_share);
        collectButton = contentView.findViewById(R.id.btn_collect);
        collectLoadingView = contentView.findViewById(R.id.collect_loading_pb);
        viewPager = contentView.findViewById(R.id.img_view_pager);
        adapter = new DouTuHotImgActionPopAdapter(activity);
        viewPager.setAdapter(adapter);

        // 反射获取ViewPager左右边缘效果
        Field leftEdgeField = null;
        Field rightEdgeField = null;
        // If either private field is not found, the exception is caught and both edges stay null;
        // onPageScrolled then shows no first-page or last-page tips.
        try {
            leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
            rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
            if (leftEdgeField != null && rightEdgeField != null) {
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);
                leftEdge = (EdgeEffectCompat) leftEdgeField.get(viewPager);
                rightEdge = (EdgeEffectCompat) rightEdgeField.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after viewPager and adapter are set, because the listener reads both.
        initPageListener();

        actionArea = contentView.findViewById(R.id.action_area);
        // The gesture detector only observes touches; blank_view handles taps outside the action
        // area through onClick.
        initTouchInterceptor();
        blankView = contentView.findViewById(R.id.blank_view);
        blankView.setOnClickListener(this);
        blankView.setClickable(true);

        collectButton.setOnClickListener(this);
        modifyImgLayout.setOnClickListener(this);
        downloadImgLayout.setOnClickListener(this);
        // Each share view gets its own interceptor bound to this popup; click handling for sharing
        // goes through these interceptors.
        qqShareView.setToShareInterceptor(new DouTuHotImgShareListener(activity, this));
        wxShareView.setToShareInterceptor(new DouTuHotImgShareListener(activity, this));
        wxMomentShareView.setToShareInterceptor(new DouTuHotImgShareListener(activity, this));

        // The base class returns null, so the inflated layout params are kept unless a subclass
        // supplies its own.
        LinearLayout.LayoutParams modifyImgParams = createLayoutParams();
        if (null != modifyImgParams) {
            modifyImgLayout.setLayoutParams(modifyImgParams);
        }
    }

    /**
     * Copies the current image from the image cache into DCIM/Camera under the file name taken
     * from its URL, then triggers a media scan so the gallery shows it.
     */
    private void saveImageToAlbum() {
        try {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dcim == null || !dcim.exists()) {
                ToastUtil.showError("请检查是否有SD卡");
                return;
            }

            File dir = new File(dcim, "Camera");
            if (!dir.exists() && !dir.mkdirs()) {
                ToastUtil.showError("请检查是否有SD卡");
                return;
            }

            final File targetFile = new File(dir, UrlStringUtils.getFileNameFromUrl(DoutuHelper.urlFromData(currentImg)));
            // A file with the same name counts as already saved, so success is reported without
            // copying again.
            if (targetFile.exists()) {
                ToastUtil.showSuccess("已保存到相册");
                return;
            }

            // Saving needs a cached copy; nothing is downloaded here.
            File cachedFile = getCachedFile(currentImg);
            if (cachedFile != null && cachedFile.exists()) {
                showLoading("保存图片中");
                // The copy runs asynchronously; the loading dialog stays up until the callback
                // hides it.
                FileUtils.copyFileAsync(cachedFile, targetFile, new TaskExecutor.Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        hideLoading();
                        if (!result) {
                            ToastUtil.showError("保存失败，请检查是否有SD卡");
                        } else {
                            FileUtils.notifyMediaScan(AppContextHolder.getContext(), targetFile);
                            ToastUtil.showSuccess("已保存到相册");
                        }
                    }
                });
            } else {
                // With no cached file, the message depends on the network: a "check the
                // connection" text when offline, a generic failure otherwise.
                ToastUtil.showError(NetUtils.NetType.NULL == NetUtils.getNetType() ? "已中断\n请检查网络链接" : "保存图片失败");
            }
        } catch (Exception e) {
            ToastUtil.showError("保存图片失败");
        }
    }

    /**
     * Feeds every popup touch to a GestureDetector backed by ActionPopGestureListener.
     */
    private void initTouchInterceptor() {
        final GestureDetector detector = new GestureDetector(activity, new ActionPopGestureListener(this));
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning false leaves normal dispatch to the content views untouched.
                return false;
            }
        });
    }

    /**
     * Edge effects read by reflection in the constructor; null when the reflection failed.
     */
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;
    private View actionArea;
    private ViewPager viewPager;
    private View blankView;

    /**
     * Tracks the selected page, updates the current image and triggers loading of the next page.
     */
    private void initPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Last-page tip: for example, with totalCount 40, totalPageCount 2 and loadedPage
                // 3, scrolling on position 39 while the right edge effect is active shows it.
                if (currentPage == totalCount - 1 && loadedPage - 1 == totalPageCount) {
                    if (rightEdge != null && !rightEdge.isFinished()) {
                        ToastUtil.showTip("已经是最后一页了");
                    }
                }
                // An active left edge effect means the user is pulling past the first page.
                if (leftEdge != null && !leftEdge.isFinished()) {
                    ToastUtil.showTip("已经是第一页了");
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                List<DouTuHotImg> list = adapter.getItems();
                // A position with no backing item, such as the one just past the loaded data,
                // clears the current image.
                if (list != null && list.size() > position) {
                    setCurrentImage(list.get(position));
                } else {
                    setCurrentImage((DouTuHotImg) null);
                }

                // 加载下一页
                if (position == adapter.getDataCount() && loadedPage <= totalPageCount) {
                    // Fires when the selected position equals the adapter's data count, one past
                    // the last loaded item, and only while loadedPage <= totalPageCount.
                    // loadPage(loadedPage) then bumps loadedPage on success; for example,
                    // loadedPage 2 with totalPageCount 5 requests page 2 and leaves loadedPage at
                    // 3.
                    loadPage(loadedPage);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 处理图片的内容，进行显示，是否有保存、分享function
     */
    private void showImageContent(DouTuHotImg item) {
        // pic_type 2 is treated as a GIF, which hides the WeChat Moments share option.
        boolean isGif = item.pic_type == 2;
        if (!TextUtils.isEmpty(DoutuHelper.urlFromData(item))) {
            // 正常显示
            wxMomentShareView.setVisibility(isGif ? View.GONE : View.VISIBLE);
            // The cache lookup uses currentImg, which setCurrentImage has just set to item.
            File cachedFile = getCachedFile(currentImg);
            if (cachedFile != null) {
                cacheAndShare(cachedFile, isGif);
            } else {
                doNothing();
            }
        } else {
            doNothing();
        }
    }

    private void doNothing() {

    }

    /**
     * Hook for subclasses to resize the modify-image area; null keeps the layout's own params.
     */
    protected LinearLayout.LayoutParams createLayoutParams() {
        return null;
    }

    /**
     * On API levels below 23, or when storage write permission is granted, share preparation runs.
     * Otherwise the share entities are not refreshed for this image.
     */
    public void setCurrentImage(DouTuHotImg item) {
        currentImg = item;
        if (item != null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < 23
                    || (sdkVersion >= 23 && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                helper.setShareType(1);
                helper.showErrorDelayed(item.listid);
                showImageContent(item);
            }
            // 重置收藏状态和按钮样式
            collected = false;
            // The icon is reset to uncollected before the server reply, so a logged-out user or a
            // failed query leaves it uncollected.
            collectButton.setImageResource(R.drawable.doutu_pw_icon_uncollected);
            refreshCollectState(item);
        }
    }

    /**
     * Uid -1 means no logged-in user, and then nothing is queried. Otherwise the loading view is
     * shown, and while it is visible collect clicks are ignored.
     */
    protected void refreshCollectState(DouTuHotImg item) {
        if (UserModel.getUid() != -1) {
            final String listId = item.listid;
            collectLoadingView.setVisibility(View.VISIBLE);
            IsStoreEmoticonRequest.request(UserModel.getUid(), item.listid, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    collectLoadingView.setVisibility(View.GONE);
                    // The loading view is hidden in every case. A reply is dropped if the popup is
                    // closed or the user has moved to another image, compared by listid.
                    if (!isShowing() || response == null || currentImg == null || !listId.equals(currentImg.listid)) {
                        return;
                    }
                    EmoticonIsStoreRsp resp = response.getResponse(IsStoreEmoticonRequest.class);
                    if (resp != null) {
                        // Status 2 maps to uncollected and status 1 to collected; any other status
                        // leaves the reset state.
                        if (resp.status == 2) {
                            collected = false;
                            collectButton.setImageResource(R.drawable.doutu_pw_icon_uncollected);
                        } else if (resp.status == 1) {
                            collected = true;
                            collectButton.setImageResource(R.drawable.doutu_pw_icon_collected);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qq_share:
                MobclickAgent.onEvent(activity, "EmojiShare", "qq");
                finalShare();
                break;
            case R.id.wx_share:
                MobclickAgent.onEvent(activity, "EmojiShare", "wx");
                finalShare();
                break;
            case R.id.wx_moment_share:
                MobclickAgent.onEvent(activity, "EmojiShare", "wxmoment");
                finalShare();
                break;
            case R.id.btn_collect:
                // Ignored with no current image or while a collect-state query is still running.
                if (null != currentImg && collectLoadingView.getVisibility() == View.GONE) {
                    if (UserModel.getUid() == -1) {
                        ImageViewerLauncher.toLogin(activity);
                    } else {
                        // Action 1 collects and action 2 uncollects. The icon flips
                        // optimistically, and requestCollect flips it back if the request fails or
                        // cannot be sent.
                        int action = collected ? 2 : 1;
                        collectButton.setImageResource(action == 1 ? R.drawable.doutu_pw_icon_collected : R.drawable.doutu_pw_icon_uncollected);
                        requestCollect(currentImg, action);
                    }
                }
                // Logged on every collect click, even when nothing was sent. The label uses
                // collected before any server reply, so "收藏" is logged when collecting.
                StatisticsUtil2.onEvent(activity, "EmojiFavorBtnClick", collected ? "取消收藏" : "收藏");
                break;
            case R.id.modify_img_fl:
                if (null != currentImg) {
                    // 修改图片
                    ImageViewerLauncher.toImageEdit(activity, currentImg, currentImg.listid);
                    // Reports the edit operation for this listid; the download branch sends the
                    // same call with 2 instead of 3.
                    StickerOperateRequest.sendOperate(1, currentImg.listid, 3);
                }
                break;
            case R.id.blank_view:
                animateDismiss();
                break;
            case R.id.download_img_fl:
                // Only proceeds when the permission helper returns true; the URL and network are
                // then checked before saving.
                if (PermissionUtils.requestStoragePermission(activity, simpleNameLength)) {
                    if (!TextUtils.isEmpty(DoutuHelper.urlFromData(currentImg))) {
                        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                            ToastUtil.showErrorRes(R.string.net_null);
                        } else {
                            saveImageToAlbum();
                            StickerOperateRequest.sendOperate(1, currentImg.listid, 2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the exit animation on the action area and dismisses when it ends. setFillAfter keeps
     * the area at its final position until then, so it does not jump back first.
     */
    public void animateDismiss() {
        TranslateAnimation outAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
                activity, R.anim.doutu_action_popup_exit);
        outAnimation.setFillAfter(true);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        actionArea.startAnimation(outAnimation);
    }

    /**
     * 获取缓存文件
     */
    protected File getCachedFile(DouTuHotImg item) {
        // Null item or empty URL gives null.
        if (item != null) {

            String url = DoutuHelper.urlFromData(item);
            if (!TextUtils.isEmpty(url)) {
                File file = CommonUtils.getImageCacheFile(url);
                // On a cache miss, the adapter is told about the item and the lookup is retried
                // once; the result may still be null.
                if (file == null) {
                    adapter.updateCurrentImg(item);
                    file = CommonUtils.getImageCacheFile(url);
                }
                return file;
            }
        }
        return null;
    }

    /**
     * Rechecks storage permission, then hands shareFile to the final share listener if one is set.
     */
    public void finalShare() {
        // 最后一次检查权限
        if (PermissionUtils.requestStoragePermission(activity, simpleNameLength)) {
            if (finalShareFileListener != null) {
                finalShareFileListener.finalShareFile(shareFile);
            }
        }
    }

    /**
     * Copies the cached image into the DOUTU cache directory under its URL file name. When the
     * cache directory is unavailable nothing happens and the previous share entities stay.
     */
    protected void cacheAndShare(File cachedFile, final boolean isGif) {
        File docCacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
        if (docCacheDir != null) {
            final File targetFile = new File(docCacheDir, UrlStringUtils.getFileNameFromUrl(DoutuHelper.urlFromData(currentImg)));
            FileUtils.copyFileAsync(cachedFile, targetFile, new TaskExecutor.Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result) {
                    // Share entities are built only after a successful copy whose target exists,
                    // so they point at the copied file.
                    if (result && targetFile.exists()) {
                        setShareEntities(isGif, targetFile);
                    }
                }
            });
        }
    }

    public interface IFinalShareFileListener {
        void finalShareFile(File file);
    }

    private IFinalShareFileListener finalShareFileListener;

    /**
     * Records the file for finalShare and builds one share entity per platform view.
     */
    protected void setShareEntities(boolean isGif, File cachedFile) {
        shareFile = cachedFile;
        // Share type 3 for GIFs, 1 otherwise.
        int shareType = isGif ? 3 : 1;
        qqShareView.setShareEntity(new ShareEntity.Builder().setId("doutu_action_pop").setPlatform(1).setQqScene(2).setShareType(shareType).setImageFile(cachedFile).build());
        wxShareView.setShareEntity(new ShareEntity.Builder().setId("doutu_action_pop").setPlatform(2).setWxScene(0).setShareType(shareType).setImageFile(cachedFile).build());
        // No Moments entity for GIFs, matching the hidden Moments view.
        if (!isGif) {
            wxMomentShareView.setShareEntity(new ShareEntity.Builder().setId("doutu_action_pop").setPlatform(2).setWxScene(1).setShareType(shareType).setImageFile(cachedFile).build());
        }
    }
    /**
     * The thumbnail URL sent with the request is fthumb for pic_type 1 and fgif_thumb for pic_type
     * 2; other types give no URL.
     */
    protected void requestCollect(final DouTuHotImg entity, final int action) {
        String url = null;
        if (entity != null) {
            if (entity.pic_type == 1) {
                url = entity.fthumb;
            } else if (entity.pic_type == 2) {
                url = entity.fgif_thumb;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            long uid = UserModel.getUserProfile().tId.lUid;
            // Captured so a reply arriving after the user has switched images is ignored.
            final String listId = currentImg.listid;
            StoreEmoticonDataRequest.storeEmoticonWithImage(uid, listId, action, url, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    if (response == null || currentImg == null || !listId.equals(currentImg.listid)) {
                        return;
                    }
                    // Result code 1 is treated as success; anything else restores the icon to its
                    // state before the click.
                    int error = response.resultCode;
                    if (error == 1) {
                        if (action == 1) {
                            collected = true;
                        } else if (action == 2) {
                            if (uncollectListener != null) {
                                uncollectListener.uncollectEmoticon(entity);
                            }
                            collected = false;
                        }
                        // Other screens are told through EventBus that collections changed.
                        EventBus.getDefault().post(new CollectChangedEvent(1));
                    } else {
                        collectButton.setImageResource(action == 1 ? R.drawable.doutu_pw_icon_uncollected : R.drawable.doutu_pw_icon_collected);
                    }
                }
            });
        } else {
            // With no URL, nothing is sent and the optimistic icon change is reverted at once.
            collectButton.setImageResource(action == 1 ? R.drawable.doutu_pw_icon_uncollected : R.drawable.doutu_pw_icon_collected);
        }
    }

    /**
     * The dialog is created on first use and reused afterwards.
     */
    protected void showLoading(String content) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(activity);
        }
        loadingDialog.showLoading(content);
    }

    /**
     * Safe to call before any dialog exists.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    /**
     * Requests one page of the hot list and, on success, replaces the adapter's items and config.
     */
    private void loadPage(final int page) {
        // Both counts start at 0, so page 0 passes this check before the first response sets
        // totalPageCount.
        if (page > totalPageCount) {
            // 没有更多了
            return;
        }
        HotBiaoQingRequest.request(page, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // Codes at or above ResponseCode2.SUCCESS count as success. A missing body, an
                // unavailable network and other codes each show an error toast.
                int error = response.resultCode;
                if (error >= ResponseCode2.SUCCESS) {
                    DouTuHotImgListRsp rsp = response.getResponse(HotBiaoQingRequest.class);
                    if (rsp != null) {
                        totalPageCount = rsp.totalPageCount;
                        totalCount = rsp.totalCount;
                        // loadedPage is incremented before it is passed, so the adapter gets the
                        // new count of loaded pages.
                        adapter.setConfig(++loadedPage, totalCount, totalPageCount);
                        adapter.setItems(rsp.list);
                    } else {
                        ToastUtil.showError("加载失败");
                    }
                } else if (error == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showErrorRes(R.string.net_null);
                } else {
                    ToastUtil.showError("加载失败");
                }
            }
        });
    }
}
