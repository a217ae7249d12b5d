/*
 * Shows a finished material video, plays it, and lets the user save it to the gallery or share it.
 * A server-made video is downloaded on a worker thread by DownloadTask; its DownloadListener keeps
 * the downloading flag and the load view in step, and DownloadCompleteRunnable plays the result. A
 * client-made video is played from its local path at once. Saving asks the media scanner to index
 * the file and opens the saved-video browser. Sharing either hands the file to an app or posts a
 * web link, and the share status is queried again afterwards.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.duowan.bi.entity.MaterialBarInfo;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.video.BiSimpleVideoPlayer;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.me.LocalEditedVideoBrowseFragment;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.ShareReportProto;
import com.duowan.bi.proto.request.ShareReportRequest;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.tool.view.MaterialResultRelatedLayout;
import com.duowan.bi.tool.view.VideoLoadLayout;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.SystemShareDialog;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.Method;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频素材编辑结果页：播放、保存与分享生成的视频
 */
public class MaterialEditVideoResultActivity extends BaseActivity implements View.OnClickListener {
    // the user agreed to download over mobile data (kept for the app's run)
    static boolean mobileNetConfirmed = false;

    BiSimpleVideoPlayer videoPlayer;

    SimpleDraweeView thumbImage;

    /**
     * previewPath is the cover image; mixedVideoPath is a remote URL for server-made videos and a
     * local path for client edits, as initData decides.
     */
    String previewPath;
    String mixedVideoPath;

    /**
     * The local copy of the result: set by DownloadTask after a successful download, or from
     * mixedVideoPath for client edits. Save, share and temp-file deletion all check that it
     * exists.
     */
    File videoFile;

    VideoLoadLayout videoLoadLayout;
    Button shareBtn;
    Button saveBtn;

    private MaterialResultRelatedLayout relatedLayout;
    private View divider;

    private String title;
    String shareUrl;
    String shareIconUrl;
    /**
     * Material id used in stat reports, fail events, share reports and uploads.
     */
    String biId;
    private MaterialBarInfo barInfo;
    private String shareTitle;
    private String shareContent;
    private ShareListener shareListener;
    /**
     * Gets results forwarded by onActivityResult; a completed share refreshes the share status
     * with action 2, as a ShareResultEvent with code 0 does.
     */
    public IUiListener qqListener = new IUiListener() {

        public void onCancel() {
            ToastUtil.showInfo("分享取消了");
        }

        public void onComplete(Object response) {
            ToastUtil.showSuccess("分享完成");
            queryShareStatus(2);
        }

        public void onError(UiError uiError) {
            ToastUtil.showError("分享错误");
        }
    };
    /**
     * Download target folder; DownloadTask creates it when missing and writes bi_-prefixed files
     * into it.
     */
    File cacheDir = CommonUtils.getCacheFileDir(CommonUtils.CacheFileType.VIDEO);
    /**
     * Set by the listener's loadStart and cleared on complete or fail. While it is true, both
     * buttons only show a loading toast and startDownload does nothing.
     */
    boolean downloading = false;
    /**
     * Set once a file share intent starts; nothing shown resets it, so every later onStop
     * schedules a share-status refresh.
     */
    boolean shareLaunched = false;
    /**
     * Set by handler three seconds after such a stop and consumed by the next onResume.
     */
    private boolean refreshPending = false;
    /**
     * Read from the intent with default true. When true the video plays from a local path, its
     * preview is deleted on destroy, and link shares first upload the file.
     */
    boolean clientEdit = false;
    /**
     * mediaScanned marks that saveToGallery has run its one scan. browseOpened marks that the
     * saved-video browser was opened, which also keeps the video file from being deleted.
     */
    private boolean mediaScanned = false;
    private boolean browseOpened = false;
    /**
     * Zero means the size is unknown, and adjustVideoLayout then leaves the player's layout alone.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Passed through to every MaterialStatReporter call.
     */
    private int fromFlag = 0;

    /**
     * Passed to the share dialog's updateMomentState.
     */
    int shareFlag = 0;


    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_edit_video_result_activity);
        videoPlayer = (BiSimpleVideoPlayer) findViewById(R.id.video_player);
        videoLoadLayout = (VideoLoadLayout) findViewById(R.id.video_player_loading_view);
        shareBtn = (Button) findViewById(R.id.share_btn);
        saveBtn = (Button) findViewById(R.id.save_btn);
        relatedLayout = (MaterialResultRelatedLayout) findViewById(R.id.related_item);
        divider = findViewById(R.id.divider);

        new WxVideoPostDialog(this);

        // Pay-required materials get a help icon in the title bar, and onClickRightImage opens an
        // explanation page for it.
        MaterialItem materialItem = getIntent() == null ? null : (MaterialItem) getIntent().getSerializableExtra("material_item ");
        if (materialItem != null && MaterialUnlockUtils.isPayRequired(materialItem)) {
            showRightImage(R.drawable.ic_ask);
        }
        return true;
    }

    @Subscribe
    public void onEventMainThread(final MaterialFailEvent event) {
        MaterialItem materialItem = getIntent() == null ? null : (MaterialItem) getIntent().getSerializableExtra("material_item ");
        // The service dialog shows only while this page is resumed and the failure belongs to the
        // intent's material.
        if (materialItem != null && MaterialUnlockUtils.isPayRequired(materialItem) && isPageResumed() && TextUtils.equals(event.biId, materialItem.bi_id)) {
            UserServiceDialog userServiceDialog = new UserServiceDialog();
            userServiceDialog.showDialog(this, "UserServiceDialog");
        }
    }

    @Subscribe
    public void onEventMainThread(ShareResultEvent event) {
        if (event != null && event.code == 0) {
            queryShareStatus(2);
        }
    }

    private void downloadMixedVideoIfOnline() {
        // With no network the load view shows a fail message; its retry button is wired in
        // bindListeners.
        if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
            videoLoadLayout.setLoadFail("呃...网络不给力...检查网络试试呗！");
        } else {
            downloadMixedVideo();
        }
    }

    @Override
    public void onClickRightImage(View view) {

        MaterialItem materialItem = getIntent() == null ? null : (MaterialItem) getIntent().getSerializableExtra("material_item ");
        if (materialItem != null && MaterialUnlockUtils.isPayRequired(materialItem)) {
            ImageViewerLauncher.launch(this, "https://material.example/app/index.php?r=pet/materialExplain", "说明");
            StatisticsUtil2.onEvent("PayDescEntryClick");
        }
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Action 3 is queried once at creation; queries after a share use action 2.
        queryShareStatus(3);
        // Registration enables both Subscribe handlers until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a refresh still pending from onStop so the handler does not fire for a destroyed
        // page.
        handler.removeMessages(0);
        EventBus.getDefault().unregister(this);

        StatKey statKey = ShareReportRequest.materialEditVideoResultStat();
        ShareReportRequest statisticsRequest = (ShareReportRequest) StatMaster.get(statKey);
        // With no ShareReportRequest stored under this key, a report of type 0 is sent; otherwise
        // the stored entry is only removed.
        if (null == statisticsRequest) {
            MaterialStatReporter.report(statKey, biId, 0, true, fromFlag);
        } else {
            StatMaster.remove(statKey);
        }


        YVideoPlayer.releaseAllVideos();
        deleteTempFiles();
    }

    // 删除未保存的下载视频，客户端编辑时还删除预览图
    private void deleteTempFiles() {
        // Flags are computed here and captured as finals; only the deletion runs on the executor.
        // The video is kept once the browser has been given its path, and the preview is removed
        // only for client edits.
        final boolean deleteVideo = videoFile != null && videoFile.exists() && !browseOpened;
        final boolean deletePreview = clientEdit && previewPath != null;
        if (deleteVideo || deletePreview) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (deleteVideo) {
                        videoFile.delete();
                    }
                    if (deletePreview) {
                        File file = new File(previewPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.pauseVideo();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A return later than three seconds after the stop refreshes in onResume. A quicker return
        // refreshes only at the next resume, because the message sets the flag after that resume
        // has passed.
        if (shareLaunched) {
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Any message only marks a refresh as pending; the query itself waits for onResume.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshPending = true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshPending) {
            // Cleared before querying so each pending flag yields one refresh.
            refreshPending = false;
            queryShareStatus(2);
        }

    }

    /**
     * Toasts the outcome of a link share; shareToPlatform creates one lazily and keeps it in
     * shareListener.
     */
    private static final class ShareListener implements IUiListener {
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

    @Override
    public void initData() {
        Intent intent = getIntent();
        previewPath = intent.getStringExtra("preview_path");
        mixedVideoPath = intent.getStringExtra("mixed_video_path");
        title = intent.getStringExtra("title");

        videoWidth = intent.getIntExtra("video_width", 0);
        videoHeight = intent.getIntExtra("video_height", 0);
        fromFlag = intent.getIntExtra("from_flag", 0);

        shareUrl = intent.getStringExtra("share_url");
        biId = intent.getStringExtra("bi_id");
        shareTitle = intent.getStringExtra("share_title");
        shareContent = intent.getStringExtra("share_content");
        shareIconUrl = intent.getStringExtra("share_icon_url");
        barInfo = (MaterialBarInfo) intent.getSerializableExtra("material_barinfo");
        // Defaults to true, so an intent without this extra is treated as a local file; launch
        // passes false.
        clientEdit = intent.getBooleanExtra("is_client_edit", true);
        updateRelatedBar();

        setRightText(title);
        adjustVideoLayout();
        // Server-made videos download only when online. A client edit already has its file, so the
        // load view switches to success and playback starts.
        if (!clientEdit) {
            downloadMixedVideoIfOnline();
        } else {
            videoFile = new File(mixedVideoPath);

            videoLoadLayout.showLoadSuccess();
            playVideo(videoPlayer, videoFile.getAbsolutePath(), previewPath, "");
        }
    }

    private void updateRelatedBar() {
        // The divider shows only when barInfo has a non-empty action URL; the bar itself always
        // gets barInfo, null included.
        int status = barInfo != null && !TextUtils.isEmpty(barInfo.getActionurl()) ? View.VISIBLE : View.GONE;
        divider.setVisibility(status);
        relatedLayout.setBarInfo(barInfo);
    }

    private void adjustVideoLayout() {
        // An unknown size keeps the layout from XML and also keeps the divisions below from
        // dividing by zero.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = DensityUtil2.dpToPx(300.0F, getResources().getDisplayMetrics());

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) videoPlayer.getLayoutParams();
        lp.width = width;
        lp.height = height;

        // Fits the video in a box of screen width by 300 dp while keeping its ratio. For example,
        // with a width of 1080 and a height of 900 px the box ratio is 1.2. A 720x1280 video
        // (0.56) gets width 720*900/1280 = 506. A 1920x1080 video (1.78) gets height
        // 1080*1080/1920 = 607. A square one becomes 900x900.
        if (videoWidth == videoHeight) {
            lp.width = height;
        } else if (((float) width) / height > ((float) videoWidth) / videoHeight) {
            lp.width = videoWidth * height / videoHeight;
        } else {
            lp.height = width * videoHeight / videoWidth;
        }

        videoPlayer.setLayoutParams(lp);
        // The load view is given the same size as the player.
        videoLoadLayout.setLayoutParams(lp);
    }

    @Override
    public void bindListeners() {
        // Retry after a failed load: with no network a toast shows and the fail view stays.
        // Otherwise the view returns to loading and the rule of downloadMixedVideo applies.
        videoLoadLayout.setLoadErrorClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
                    ToastUtil.show(R.string.net_null);
                    return;
                }
                videoLoadLayout.showLoading();
                downloadMixedVideo();
            }
        });
        shareBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    private void downloadMixedVideo() {
        if (!TextUtils.isEmpty(mixedVideoPath)) {
            NetUtils.NetType netType = NetUtils.getNetType();
            // && binds tighter than ||, so this means Wi-Fi, or mobile data after consent given
            // earlier in this run. In other cases nothing starts here; a later save or share asks
            // through confirmMobileNetwork.
            if (NetUtils.NetType.WIFI.equals(netType) || NetUtils.NetType.MOBILE.equals(netType) && mobileNetConfirmed) {
                // Not saved afterwards and no view to hide; with a null view even a cached file
                // goes through the download path.
                downloadOrPlay(false, null);
            }
        }
    }

    final void hideLoading() {
        videoLoadLayout.setVisibility(View.GONE);
    }

    private void downloadOrPlay(final boolean save, View hideView) {
        // Playing from cache needs both an existing file and a view to hide; every other case goes
        // to the network checks.
        boolean cache = videoFile != null && videoFile.exists();

        if (cache && hideView != null) {
            if (isDestroyed()) {
                return;
            }
            playVideo(videoPlayer, videoFile.getAbsolutePath(), previewPath, "");
        } else {
            if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                ToastUtil.show(R.string.net_null);
            } else if (mobileNetConfirmed) {
                startDownload(save, hideView);
            } else {
                // Without earlier consent the choice goes through confirmMobileNetwork, which
                // starts at once on Wi-Fi and asks only on mobile data.
                confirmMobileNetwork(save, hideView, "当前处于2G/3G/4G网络，下载视频会产生流量费用，是否继续？");
            }
        }
    }

    /**
     * A video made on the server: it is downloaded from videoUrl and played, with its screenshot
     * as the cover until then.
     */
    public static void launch(Activity activity, String videoUrl, String screenshot, String title, int width, int height) {
        Intent intent = new Intent(activity, MaterialEditVideoResultActivity.class);
        intent.putExtra("mixed_video_path", videoUrl);
        intent.putExtra("preview_path", screenshot);
        intent.putExtra("title", title);
        intent.putExtra("video_width", width);
        intent.putExtra("video_height", height);
        intent.putExtra("is_client_edit", false);
        activity.startActivity(intent);
    }

    public static void launchWeChat(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Explicit launcher component; the query before starting keeps a missing app from causing
        // ActivityNotFoundException.
        intent.setClassName(Uri.encode("com.tencent.mm"), Uri.encode("com.tencent.mm.ui.LauncherUI"));
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && !list.isEmpty()) {
            activity.startActivity(intent);
        } else {
            ToastUtil.showInfo("此功能需要先安装微信");
        }
    }


    private void confirmMobileNetwork(final boolean shared, final View hideView, String msg) {
        // Only mobile data and Wi-Fi lead anywhere; with any other network type nothing happens.
        // The dialog is skipped when the player already allows mobile playback.
        if (NetUtils.NetType.MOBILE.equals(NetUtils.getNetType())) {
            if (!VideoPlayerManager.getInstance().isMobilePlayAllowed()) {
                ConfirmDialog2 dialog = new ConfirmDialog2(this);
                dialog.setMessage(msg).setPositiveText("继续").setNegativeText("取消");
                dialog.setButtonClickListener((dialog1, which) -> {
                    // Button 1 records consent for the rest of the app's run and starts the
                    // download; any other button clears consent and closes the dialog.
                    if (which == 1) {
                        mobileNetConfirmed = true;
                        startDownload(shared, hideView);
                    } else {
                        mobileNetConfirmed = false;
                        dialog1.dismiss();
                    }
                });
                dialog.show();
            } else {
                startDownload(shared, hideView);
            }
        } else if (NetUtils.NetType.WIFI.equals(NetUtils.getNetType())) {
            startDownload(shared, hideView);
        }
    }

    private void startDownload(boolean save, View hideView) {
        // One transfer at a time: the listener's loadStart sets downloading, and loadComplete or
        // loadFailed clears it.
        if (downloading) {
            return;
        }

        // The download goes to the executor because DownloadTask waits on execute() for its
        // result.
        TaskExecutor.execute(new DownloadTask(this, hideView, save));
    }

    void playVideo(BiSimpleVideoPlayer videoPlayer, String videoUrl, String previewUrl, String title) {
        // A fresh cover view is made on each call and replaces the player's previous thumbnail.
        thumbImage = new SimpleDraweeView(this);
        ImageSelectorUtil.loadImage(thumbImage, previewUrl);
        videoPlayer.setThumbImageView(thumbImage);

        videoPlayer.setUp(videoUrl, true, null, new Object[]{title});
        videoPlayer.setThumbPlay(true);
    }

    @Override
    public void onClick(View v) {
        // Both buttons wait while a download is running.
        if (downloading) {
            ToastUtil.showInfo("视频加载中...");
            return;
        }
        switch (v.getId()) {
            case R.id.save_btn:
                // Save clicks report type 2 and share clicks report type 1.
                MaterialStatReporter.report(ShareReportRequest.materialEditVideoResultStat(), biId,
                        2, false, fromFlag);
                if (videoFile != null && videoFile.exists()) {
                    // When both steps are done the video is already saved, so only a reminder is
                    // shown.
                    if (mediaScanned && browseOpened) {
                        ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");
                        return;
                    }
                    // saveToGallery must run first: it sets mediaScanned, which
                    // openSavedVideoBrowser requires.
                    saveToGallery();
                    openSavedVideoBrowser();
                } else if (!TextUtils.isEmpty(mixedVideoPath)) {
                    // No local file yet: the download runs with save set, so
                    // DownloadCompleteRunnable calls saveToGallery when it finishes.
                    downloadOrPlay(true, null);
                }
                break;
            case R.id.share_btn:
                MaterialStatReporter.report(ShareReportRequest.materialEditVideoResultStat(), biId, 1, false, fromFlag);

                if (videoFile == null || !videoFile.exists()) {
                    // Without a file, share only starts an unsaved download after the network
                    // check; a later tap opens the dialog.
                    confirmMobileNetwork(false, null, "当前处于2G/3G/4G网络，下载视频会产生流量费用，是否继续？");
                } else {
                    // Players are released before the share dialog opens.
                    YVideoPlayer.releaseAllVideos();
                    SystemShareDialog dialog = new SystemShareDialog(this, biId, mixedVideoPath, ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT);
                    dialog.updateMomentState(shareFlag, false);
                    dialog.setShareCallback(new ShareCallback(this));
                    dialog.show();
                }
                break;
        }
    }

    final void saveToGallery() {
        // A missing file posts the fail event, which can open the service dialog for pay-required
        // materials.
        if (videoFile == null || !videoFile.exists()) {
            EventBus.getDefault().post(new MaterialFailEvent(biId));
            ToastUtil.showError("保存失败");
        } else if (!mediaScanned) {
            // Set before the DCIM check, so later calls do nothing, and openSavedVideoBrowser
            // proceeds even when the scan was skipped because DCIM is missing.
            mediaScanned = true;

            File camera = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            if (camera == null || !camera.exists() || !camera.isDirectory()) {
                return;
            }
            File dCIM = new File(camera, "Camera");

            try {
                // The file itself is scanned by broadcast. Then the DCIM/Camera folder is scanned
                // through MediaScannerConnection on KitKat and later, or by a media-mounted
                // broadcast before that.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(AppContextHolder.getContext(), new String[]{dCIM.getAbsolutePath()}, null, null);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dCIM)));
                }
            } catch (Throwable ignore) {
                // Any failure is reported as a material fail event rather than a toast.
                EventBus.getDefault().post(new MaterialFailEvent(biId));
            }
        }
    }

    private void openSavedVideoBrowser() {
        // Opens at most once per page, and only after saveToGallery has run.
        if (mediaScanned && !browseOpened) {
            browseOpened = true;
            LocalEditedVideoBrowseFragment.launch(this, videoFile.getAbsolutePath(), true);
        }
    }

    final void shareToPlatform(String action) {
        // No share without a URL; for client edits ShareSuccessRunnable stores it before calling
        // here.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        if (shareListener == null) {
            shareListener = new ShareListener();
        }

        ShareEntity se = new ShareEntity();
        se.shareObjectType = ShareEntity.ObjectType_WEB;
        se.url = shareUrl;


        se.title = TextUtils.isEmpty(shareTitle) ? "视频分享—Biu神器" : shareTitle;

        se.description = TextUtils.isEmpty(shareContent) ? "表白装逼必备神器，一键生成趣味视频 / GIF / 图片" :
                shareContent;

        se.imageUrl = shareIconUrl;

        int shareWay = 0;

        // A moment share uses the web-URL type, joins title and description (title A with
        // description B gives A-B) and reports way 1. A qzone share reports 3. Any other action
        // keeps the plain web type and reports 0.
        if ("link_moment_share".equals(action)) {
            se.shareObjectType = ShareEntity.ObjectType_WEB_WX_URL;
            se.appTarget = ShareEntity.APP_WX;
            se.wxTarget = ShareEntity.WX_QUAN;
            //朋友圈分享消息格式为：标题-描述
            se.title = se.title + "-" + se.description;
            shareWay = 1;
        } else if ("link_qzone_share".equals(action)) {
            se.appTarget = ShareEntity.APP_QQ;
            se.qqTarget = ShareEntity.QQ_ZONE;
            shareWay = 3;
        }

        se.shareFrom = ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT;
        ShareUtil.share(this, se);

        // Every share that gets this far is reported over the network only, with the way chosen
        // above.
        ShareReportProto req = new ShareReportProto(0, shareWay, biId);
        sendWupRequest(null, CachePolicy.ONLY_NET, req);
    }

    public String buildFileName(String srcUrl) {
        if (!TextUtils.isEmpty(srcUrl)) {

            int begin = srcUrl.lastIndexOf("/");
            int end = srcUrl.lastIndexOf(".");

            if (begin >= 0 && end >= 0
                    && end < srcUrl.length() - 1 && begin < end) {
                String fileSuffix = srcUrl.substring(end);
                return (TextUtils.isEmpty(title) ? "装逼视频" : title) + "_" + buildTimestamp() + fileSuffix;
            }
        }
        return "";
    }

    public String buildTimestamp() {
        // One-second resolution in the device's local time.
        return new SimpleDateFormat("yyyyMMdd-HHmmss")
                .format(new Date());
    }

    /** qq */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with these two request codes reach qqListener, cancellations included.
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    private void queryShareStatus(final int actionFlag) {
        // The result arrives through a callback, possibly after the page is gone.
        LevelTaskProto.requestLevelTask(actionFlag, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult result) {
                // Results for a destroyed page or a null result are ignored.
                if (isDestroyed() || result == null) {
                    return null;
                }
                if (result.success) {
                    LevelTaskProto.showLevelUp(MaterialEditVideoResultActivity.this);
                } else {
                    ToastUtil.showSuccess(result.message);
                }
                return null;
            }
        });
    }

}
