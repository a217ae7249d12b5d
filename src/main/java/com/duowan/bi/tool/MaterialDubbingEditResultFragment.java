/*
 * Shows a finished dubbed video from a local path and lets the user save it, set it as wallpaper,
 * post it in-app or share it. newInstance packs the material, path and flag into the arguments.
 * createContentView inflates a hidden layout, and initData reads the arguments, sizes the player
 * from the preview URL and starts playback. Save, wallpaper and in-app posting each run
 * scanSavedVideo and then openLocalBrowser, and the mediaScanned and browserOpened flags make each
 * of those steps run at most once per fragment. Sharing opens a dialog whose choice goes to
 * ShareTargetHandler, which reads videoFile, materialItem, shareUrl and shareImageUrl directly
 * from this fragment.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.common.video.BiSimpleVideoPlayer;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.me.LocalEditedVideoBrowseFragment;
import com.duowan.bi.proto.request.ShareReportProto;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.utils.VideoWallpaperUpgradeUtils;
import com.duowan.bi.view.SystemShareDialog;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.video.YStandardVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaterialDubbingEditResultFragment extends MaterialEditResultBaseFragment {

    // 视频播放
    private BiSimpleVideoPlayer videoPlayer;
    private View mainLayout;
    File videoFile;
    String shareUrl;
    String shareImageUrl;
    /**
     * Set by ShareTargetHandler once a direct file share to a messaging app has started without an
     * ActivityNotFoundException.
     */
    boolean sharedToApp;
    /**
     * Set on the first scanSavedVideo call even when the DCIM folder is missing, so every later
     * call skips the scan.
     */
    private boolean mediaScanned = false;
    /**
     * Set once the local browse page has been launched. Together with mediaScanned it decides
     * whether save, wallpaper and in-app post still run the save steps.
     */
    private boolean browserOpened = false;
    private String shareDescription;
    MaterialItem materialItem;
    private String videoPath;
    private ShareListener shareListener;

    /**
     * Turns a share outcome into a toast. shareToTarget creates it lazily and keeps one instance.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            ToastUtil.showSuccess("分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showError("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showInfo("分享取消");
        }
    }

    /**
     * When both save steps have already run, this only posts. Otherwise it scans and opens the
     * local browser first, each step skipping itself if already done, and then posts.
     */
    final void prepareShare() {
        if (mediaScanned && browserOpened) {
            publishVideoPost();
        } else {
            scanSavedVideo();
            openLocalBrowser();
            publishVideoPost();
        }
    }

    /**
     * 发布视频信息
     */
    private void publishVideoPost() {
        // Nothing is posted when no path came in the arguments. Otherwise one resource with mType
        // 2 and the local video path is handed to postResources.
        if (videoPath != null) {
            ArrayList<PostSelectedResourceBean> arrayList = new ArrayList<>();
            PostSelectedResourceBean postSelectedResourceBean = new PostSelectedResourceBean();
            postSelectedResourceBean.mType = 2;
            postSelectedResourceBean.mPath = videoPath;
            arrayList.add(postSelectedResourceBean);
            postResources(arrayList);
        }
    }

    /**
     * 扫描视频文件，让其出现在相册的视频文件列表
     */
    private void scanSavedVideo() {
        if (!mediaScanned) {
            // The flag is set before the folder and broadcast checks, so a failed or skipped scan
            // is not retried.
            mediaScanned = true;
            File dcimFile = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            if (dcimFile != null && dcimFile.exists() && dcimFile.isDirectory()) {
                File savePictureFile = new File(dcimFile, "Camera");

                try {
                    // First asks the media scanner, by broadcast, to index the video file itself.
                    getContext().sendBroadcast(new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.fromFile(videoFile)));

                    // From API 19 the DCIM/Camera folder is scanned through
                    // MediaScannerConnection. Older versions get a MEDIA_MOUNTED broadcast for
                    // that folder instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        MediaScannerConnection.scanFile(AppContextHolder.getAppContext(),
                                new String[]{savePictureFile.getAbsolutePath()},
                                null, null);
                    } else {
                        getContext().sendBroadcast(new Intent(
                                "android.intent.action.MEDIA_MOUNTED",
                                Uri.fromFile(savePictureFile)));
                    }

                } catch (Throwable e) {
                    // Any failure is printed and ignored, and mediaScanned stays true.
                    e.printStackTrace();
                }
            }
        }
    }

    private void openLocalBrowser() {
        if (mediaScanned && !browserOpened) {
            browserOpened = true;
            // Needs the hosting activity to be a BaseActivity, or the cast throws. It runs only
            // after a scan attempt and only once.
            LocalEditedVideoBrowseFragment.launch((BaseActivity) getActivity(), videoFile.getAbsolutePath(),
                    true);
        }
    }

    private void showShareDialog() {
        if (getActivity() == null) {
            return;
        }
        // Stops every player before the dialog opens, so the video does not keep playing behind
        // it.
        YVideoPlayer.releaseAllVideos();
        SystemShareDialog systemShareDialog = new SystemShareDialog(getActivity(), materialItem.bi_id,
                videoFile.getAbsolutePath(), ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT);
        systemShareDialog.setDouyinVisible(true);
        // Dialog choices go to ShareTargetHandler, which calls back into this fragment's fields
        // and methods.
        systemShareDialog.setShareCallback(new ShareTargetHandler(this));
        systemShareDialog.show();
    }

    private void hideBackButton() {
        ViewGroup.LayoutParams layoutParams = videoPlayer.getBackButton()
                .getLayoutParams();
        // Zero width and height make the player's back button take no space.
        layoutParams.width = 0;
        layoutParams.height = 0;
        videoPlayer.getBackButton().setLayoutParams(layoutParams);
    }

    private void launchWallpaperApp() {
        // Opens the wallpaper app's main screen in a new task with the is_jump_me_local extra set.
        // Only a SecurityException falls back to the install or upgrade flow, so other launch
        // failures propagate.
        if (context == null) {
            return;
        }
        try {
            Intent wallpaperIntent = new Intent("android.intent.action.VIEW");
            wallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wallpaperIntent.setClassName(Uri.encode("com.yy.bivideowallpaper"),
                    Uri.encode("com.yy.bivideowallpaper.biz.home.BiMainActivity"));
            wallpaperIntent.putExtra("is_jump_me_local", true);
            context.startActivity(wallpaperIntent);
        } catch (SecurityException e) {
            showProgressDialog("检测到还未安装新版Bi视频桌面\n正在为您安装...");
            VideoWallpaperUpgradeUtils.checkVideoWallpaperUpgrade(getActivity(), false, null);
        }
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        bundle.getInt("from_flag", 0);

        // A missing path leaves videoFile null, and the code falls through to the invalid-data
        // toast below.
        videoPath = bundle.getString("video_path");
        materialItem = (MaterialItem) bundle.getSerializable("material_item");
        videoFile = videoPath != null ? new File(videoPath) : null;

        if (null != materialItem) {
            // materialId is taken whenever the item exists, even if the path is missing.
            materialId = materialItem.bi_id;
        }
        if (materialItem != null && videoPath != null) {
            materialName = materialItem.bi_name;
            // Empty when the material has no social share text, in which case shareToTarget uses
            // its default description.
            shareDescription = (materialItem.social_share != null && materialItem.social_share.content != null) ?
                    materialItem.social_share.content : "";

            // The layout stays invisible from createContentView until both the item and the path
            // are present.
            mainLayout.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
            // The player's size comes from the w and h values in the preview video URL, fitted to
            // the screen.
            applyPreviewSize(materialItem.bi_preview_video, layoutParams);
            videoPlayer.setLayoutParams(layoutParams);
            hideBackButton();

            // 设置预览图片
            SimpleDraweeView draweeView = new SimpleDraweeView(getContext());
            ImageSelectorUtil.loadImage(draweeView, materialItem.getPreviewImgUrl());
            videoPlayer.setThumbImageView(draweeView);
            videoPlayer.setThumbPlay(true);

            // 设置视频的地址，然后开始播放（非全屏）
            videoPlayer.playUrl(videoPath, true);
            // playUrl loads the local path, and the simulated start-button click begins playback.
            videoPlayer.getStartButton().performClick();

        } else {
            ToastUtil.showError("噢~获取了无效数据~~");
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onSaveClick() {
        // Once both steps have run, a repeat tap only shows the saved toast. Otherwise the pending
        // steps run and the save event is reported.
        if (mediaScanned && browserOpened) {
            ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");
        } else {
            scanSavedVideo();
            openLocalBrowser();
            // 视频配音替换保存本地事件
            StatisticsUtil2.reportEvent(getContext(), "ZBSaveDubbingEvent");
        }
    }

    @Override
    public void onWallpaperClick() {
        if (context == null) {
            return;
        }
        Intent wallpaperIntent = new Intent("android.intent.action.VIEW");
        wallpaperIntent.setClassName(Uri.encode("com.yy.bivideowallpaper"),
                Uri.encode("com.yy.bivideowallpaper.biz.home.BiMainActivity"));
        // Checks that the wallpaper activity resolves before launching. If nothing matches, the
        // install or upgrade flow runs instead and the video is not saved.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(wallpaperIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            if (mediaScanned && browserOpened) {
                launchWallpaperApp();
            } else {
                scanSavedVideo();
                openLocalBrowser();
                launchWallpaperApp();
            }
        } else {
            showProgressDialog("检测到还未安装Bi视频桌面\n正在为您安装...");
            VideoWallpaperUpgradeUtils.checkVideoWallpaperUpgrade(getActivity(), false, null);
        }

    }

    @Override
    public void onShareClick() {
        showShareDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clicks the start button to pause only when the shared player is playing, so a paused
        // video is not restarted.
        if ((VideoPlayerManager.getInstance().getMediaPlayer()).isPlaying()) {
            videoPlayer.getStartButton().performClick();
        }
    }

    @Override
    protected YStandardVideoPlayer getVideoPlayer() {
        // Gives the base class access to this page's player.
        return videoPlayer;
    }

    /**
     * 创建配音结果Fragment
     */
    public static MaterialDubbingEditResultFragment newInstance(Context context, MaterialItem materialItem, int
            from_flag, String videoPath) {
        MaterialDubbingEditResultFragment resultFragment = new MaterialDubbingEditResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("material_item", materialItem);
        bundle.putString("video_path", videoPath);
        bundle.putInt("from_flag", from_flag);
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    /**
     * Reads the w and h query values from the preview URL. For example, ...?w=720&h=1280 gives 720
     * by 1280 before fitting. A missing or non-numeric value throws, is printed, and leaves that
     * dimension and any later one at 0. Any 0 makes fitViewSize use the full content area.
     */
    protected void applyPreviewSize(String previewUrl, ViewGroup.LayoutParams layoutParams) {
        int videoWidth = 0;
        int videoHeight = 0;
        if (!TextUtils.isEmpty(previewUrl)) {
            Map<String, String> parameterMap = UrlStringUtils.parseUrlParams(previewUrl);
            try {
                videoWidth = Integer.valueOf(parameterMap.get("w"));
                videoHeight = Integer.valueOf(parameterMap.get("h"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fitViewSize(videoWidth, videoHeight, videoPlayer);
    }

    final void shareToTarget(String shareType) {
        // Does nothing until ShareSuccessTask has stored a non-empty shareUrl, and nothing while
        // the fragment is detached.
        if (!TextUtils.isEmpty(shareUrl) && getActivity() != null) {
            if (this.shareListener == null) {
                this.shareListener = new ShareListener();
            }

            ShareEntity shareEntity = new ShareEntity();
            shareEntity.shareObjectType = ShareEntity.ObjectType_WEB;
            shareEntity.url = shareUrl;
            // Falls back to default title and description texts when the material gives none.
            shareEntity.title = TextUtils.isEmpty(materialName) ? "视频分享—Biu神器" : materialName;
            shareEntity.description = TextUtils.isEmpty(shareDescription) ?
                    "表白装逼必备神器，一键生成趣味视频 / GIF / 图片" : shareDescription;
            shareEntity.imageUrl = shareImageUrl;

            // Value reported with the share: 1 for the moments target, 3 for the zone target, 0
            // for any other type.
            int shareSuccessVa = 0;
            if ("link_moment_share".equals(shareType)) {
                shareEntity.shareObjectType = ShareEntity.ObjectType_WEB_WX_URL;
                shareEntity.appTarget = ShareEntity.APP_WX;
                shareEntity.wxTarget = ShareEntity.WX_QUAN;
                // For moments the description is folded into the title, giving title-description.
                shareEntity.title = shareEntity.title + "-" + shareEntity.description;
                shareSuccessVa = 1;
            } else if ("link_qzone_share".equals(shareType)) {
                shareSuccessVa = 3;
                shareEntity.appTarget = ShareEntity.APP_QQ;
                shareEntity.qqTarget = ShareEntity.QQ_ZONE;
            }

            shareEntity.shareFrom = ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT;

            ShareUtil.share(getActivity(), shareEntity);
            // After the share starts, a report is sent network-only with no result handler. It
            // reads materialItem, so the item must be present.
            ShareReportProto req = new ShareReportProto(0, shareSuccessVa,
                    materialItem.bi_id);
            sendWupRequest(null, CachePolicy.ONLY_NET, req);
        }
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        // The layout is inflated without a parent; the fragment base attaches the returned view.
        rootView = layoutInflater.inflate(R.layout.material_dubbing_edit_result_activity, null);

        mainLayout = findView(R.id.main_layout);
        videoPlayer = (BiSimpleVideoPlayer) findView(R.id.video_player);

        // Hidden until initData confirms that the item and path are valid.
        mainLayout.setVisibility(View.INVISIBLE);
        return rootView;
    }
}
