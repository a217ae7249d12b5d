/*
 * Shows a finished video material, plays it, and drives saving, sharing and opening a separate
 * wallpaper app for it. initData reads the arguments written by newInstance, then either plays a
 * client-generated local file at once or, after a network check and an optional mobile-data
 * prompt, downloads the server result through VideoDownloadTask on a background executor.
 * DownloadFinishRunnable then plays that file on the UI thread and continues into sharing, the
 * wallpaper app or saving. The click handlers share the videoFile, downloading, savedToDcim and
 * browsedLocal state, so an existing file is reused and finished save or browse steps are skipped.
 * EventBus registration in createContentView is paired with unregistering in onDestroy, which also
 * reports stats, releases players and deletes temporary files in the background.
 */
package com.duowan.bi.tool;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.common.video.BiSimpleVideoPlayer;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.me.LocalEditedVideoBrowseFragment;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.proto.request.ShareReportProto;
import com.duowan.bi.proto.request.ShareReportRequest;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.tool.view.VideoLoadLayout;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.VideoWallpaperUpgradeUtils;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.SystemShareDialog;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.drawable.ScalingUtils;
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
import com.video.yplayer.video.YStandardVideoPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 素材制作结果-视频格式
 */
public class MaterialEditVideoResultFragment extends MaterialEditResultBaseFragment {
    /**
     * Package-private so that DownloadFinishRunnable and DownloadProgressRunnable can reach the
     * player and the load layout directly.
     */
    BiSimpleVideoPlayer videoPlayer;
    VideoLoadLayout loadLayout;

    // 加载的视频封面view
    private SimpleDraweeView thumbView;

    /**
     * Read by ShareTargetCallback for its bi_ext data, so it must be set before the share dialog
     * is used.
     */
    MaterialItem materialItem;
    String videoUrl;                // 原视频url路径
    String shareUrl;                // 分享链接
    private String shareTitle;             // 分享标题
    private String shareDescription;             // 分享描述
    String shareImageUrl;                // 分享图URL
    /**
     * Used as the cover in playVideo and, for client-generated results, deleted in
     * cleanupTempFiles.
     */
    String localVideoPath;     // 视频封面图路径
    /**
     * Written by VideoDownloadTask on its worker thread, or in initData for client edits; every
     * save, share and wallpaper action checks that it is non-null and exists before using it.
     */
    File videoFile;     // 本地视频文件

    private ShareListener shareListener;

    /**
     * Passed to Tencent.onActivityResultData in onActivityResult; a completed share triggers
     * refreshShareStatus(2).
     */
    public IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showInfo("分享取消了");
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.showSuccess("分享完成");
            refreshShareStatus(2);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showError("分享错误");
        }
    };

    /**
     * Resolved when the fragment is built; downloadVideo tries again if this is null.
     */
    File cacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.VIDEO);
    boolean downloading = false;    // 下载中,防止重复下载
    /**
     * Set by ShareTargetCallback after a video file is handed to another app; onStop reads it to
     * schedule the delayed refresh.
     */
    boolean sentToWallpaper = false;    // 是否已跳转到第三方应用分享
    private boolean pendingRefresh = false; // 是否有异步的刷新操作
    boolean clientEdit = false; // 是否客户端生成的临时文件
    private boolean savedToDcim = false;        // 视频文件是否已经保存到DCIM目录,防止重复操作
    private boolean browsedLocal = false;       // 是否已经在本地浏览器中
    private int videoWidth = 0, videoHeight = 0;
    private int fromFlag = 0;
    /**
     * Every message only raises pendingRefresh, and onResume consumes that flag; onStop sends
     * messages with what 0 and onDestroy removes them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pendingRefresh = true;
        }
    };

    /**
     * These argument keys must match the ones initData reads; the response and item are passed as
     * Serializable.
     */
    public static MaterialEditVideoResultFragment newInstance(long momentId, GetImageRsp rsp, MaterialItem materialItem, boolean isClientEdit, int fromFlag) {
        MaterialEditVideoResultFragment f = new MaterialEditVideoResultFragment();
        Bundle args = new Bundle();
        args.putInt("from_flag", fromFlag);
        args.putLong("ext_moment_id", momentId);
        args.putBoolean("is_client_edit", isClientEdit);
        args.putSerializable("ext_img_rsp", rsp);
        args.putSerializable("ext_material_item", materialItem);
        f.setArguments(args);
        return f;
    }

    @Override
    public void initData() {
        GetImageRsp rsp = (GetImageRsp) getArguments().getSerializable("ext_img_rsp");
        materialItem = (MaterialItem) getArguments().getSerializable("ext_material_item");
        // With a null response or item every field keeps its default, so videoUrl stays null and
        // the network path below does nothing.
        if (rsp != null && materialItem != null) {
            videoUrl = rsp.url;
            localVideoPath = rsp.screenshot;
            shareImageUrl = rsp.screenshot;
            materialName = materialItem.bi_name;
            videoWidth = rsp.width;
            videoHeight = rsp.height;
            fromFlag = getArguments().getInt("from_flag", 0);
            shareUrl = rsp.shareurl;
            materialId = materialItem.bi_id;
            shareTitle = materialItem.bi_name != null ? materialItem.bi_name : "";
            if (materialItem.social_share != null && materialItem.social_share.content != null) {
                shareDescription = materialItem.social_share.content;
            } else {
                shareDescription = "";
            }


            // In a client edit, videoUrl is a local file path, not a URL.
            clientEdit = getArguments().getBoolean("is_client_edit", false);
        }

        fitViewSize(videoWidth, videoHeight, videoPlayer);
        fitViewSize(videoWidth, videoHeight, loadLayout);

        // Server results always go through a download; even the first playback uses the downloaded
        // file that DownloadFinishRunnable plays.
        if (!clientEdit) {
            // 服务器返回合成好的地址,按网络环境加载
            checkNetworkAndLoad();
        } else {
            // 客户端临时生成的文件,直接播放
            videoFile = new File(videoUrl);
            // No download happens here, so the load layout is switched to success by hand before
            // playback.
            loadLayout.showLoadSuccess();
            playVideo(videoPlayer, videoFile.getAbsolutePath(), localVideoPath, "");
        }

        // Its result is ignored; a missing permission only shows the dialog, and each save or
        // share entry point checks again.
        checkStoragePermission();
    }

    private void checkNetworkAndLoad() {
        // With no network the layout shows a failure, whose retry button is wired in
        // initListeners.
        if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
            loadLayout.setLoadFail("呃...网络不给力...检查网络试试呗！");
        } else {
            loadVideoByNetwork();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.material_edit_video_result_fragment, null);
        videoPlayer = (BiSimpleVideoPlayer) findView(R.id.video_player);
        loadLayout = (VideoLoadLayout) findView(R.id.video_player_loading_view);
        TextView shareBtn = (TextView) findView(R.id.share_btn);
        TextView saveBtn = (TextView) findView(R.id.save_btn);
        // Type 3 is passed to LevelTaskProto as soon as the view is built; type 2 follows later
        // shares.
        refreshShareStatus(3);
        // Unregistered in onDestroy; onEventMainThread receives share results only while
        // registered.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    protected YStandardVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void initListeners() {
        // Retry after a failed load: it checks the network again and goes through the same
        // mobile-data prompt as the first load.
        loadLayout.setLoadErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
                    ToastUtil.show(R.string.net_null);
                } else {
                    loadLayout.showLoading();
                    loadVideoByNetwork();
                }
            }
        });
    }

    /**
     * 按照网络环境加载播放视频
     */
    private void loadVideoByNetwork() {
        // An empty videoUrl, or a network type other than MOBILE or WIFI, leaves the layout
        // unchanged.
        if (!TextUtils.isEmpty(videoUrl)) {
            if (NetUtils.NetType.MOBILE.equals(NetUtils.getNetType())) {
                // 当前移动网络
                if (!MaterialVideoEditFragment.isPlayerPlaying()) {
                    // 可能是移动网络，提示
                    ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
                    dialog.setMessage("当前处于2G/3G/4G网络，继续播放会产生流量费用，是否继续？")
                            .setConfirmText("继续播放").setCancelText("取消");
                    // which == 1 is the confirm button; any other value cancels.
                    dialog.setOnButtonClickListener((dialog3, which) -> {
                        if (which == 1) {
                            // 加载视频
                            loadVideo(false, null);
                            MaterialVideoEditFragment.setPlayerMuted(true);
                        } else {
                            MaterialVideoEditFragment.setPlayerMuted(false);
                            // Cancelling shows the failed state, which gives access to the retry
                            // button.
                            loadLayout.showLoadFailed();
                            dialog3.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // With the editor player playing, the prompt is skipped and the load goes
                    // ahead.
                    loadVideo(false, null);
                }
            } else if (NetUtils.NetType.WIFI.equals(NetUtils.getNetType())) {
                loadVideo(false, null);
            }
        }
    }

    /**
     * 检查存储权限
     */
    private boolean checkStoragePermission() {
        // Returns true only when attached and the permission is granted; a detached fragment
        // returns false without a dialog.
        if (getActivity() == null) {
            return false;
        }
        // 检查权限
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            DialogUtil.showPermissionDialog(getActivity());
            return false;
        }
        return true;
    }

    /**
     * 加载视频
     */
    private void loadVideo(boolean share, View v) {
        // 已下载,直接显示
        if (videoFile != null && videoFile.exists() && v != null) {
            // This early playback needs both an existing file and a non-null view; callers passing
            // null always take the download branch below.
            if (!isPageInvalid()) {
                playVideo(videoPlayer, videoFile.getAbsolutePath(), localVideoPath, "");
            }
        } else {
            // 未下载
            if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                // A null network type only toasts, and the load layout is left as it was.
                ToastUtil.show(R.string.net_null);
            } else if (MaterialVideoEditFragment.isPlayerPlaying()) {
                // With the editor player playing, the download starts without a prompt; otherwise
                // confirmMobileLoad decides whether to ask.
                downloadVideo(share, v);
            } else {
                // The share flag and view go on unchanged, so the download result carries the tag
                // and saveAfter back to DownloadFinishRunnable.
                confirmMobileLoad(share, v, "当前处于2G/3G/4G网络，下载视频会产生流量费用，是否继续？");
            }
        }
    }

    /**
     * Builds a new cover view on each call and shows the cover via coverUrl, then sets the player
     * to show that cover before playback starts.
     */
    void playVideo(BiSimpleVideoPlayer player, String videoPath, String coverUrl, String title) {
        thumbView = new SimpleDraweeView(getActivity());
        thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageSelectorUtil.displayImage(thumbView, coverUrl);
        player.setThumbImageView(thumbView);
        player.setUp(videoPath, true, null, new Object[]{title});
        player.setThumbPlay(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed message so pendingRefresh is not raised after destruction.
        handler.removeMessages(0);
        EventBus.getDefault().unregister(this);
        // A cached stat request is flushed; without one, a report with action 0 is sent at once.
        StatKey key = ShareReportRequest.materialEditVideoResultStat();
        ShareReportRequest r = StatMaster.getCache(key);
        if (r == null) {// 如果没日志缓存，则直接上报
            MaterialStatReporter.report(key, materialId, 0, true, fromFlag);
        } else {
            StatMaster.flush(key);
        }
        YVideoPlayer.releaseAllVideos();
        // Runs last, after releaseAllVideos has stopped the players that might still hold the
        // files.
        cleanupTempFiles();
    }

    @Subscribe
    public void onEventMainThread(ShareResultEvent event) {
        // Only result 0 counts as a share that refreshes the level task.
        if (event != null && event.result == 0) {
            refreshShareStatus(2);
        }
    }

    private void cleanupTempFiles() {
        // 删除临时视频文件，本地浏览过的文件不删除
        final boolean needDel = videoFile != null && videoFile.exists() && !browsedLocal;
        // Both flags are taken on the calling thread before the background task starts, so the
        // task acts on the state at destroy time.
        final boolean needDelMaterialFile = clientEdit && localVideoPath != null;
        if (needDel || needDelMaterialFile) {
            // The deletes run on TaskExecutor, off the UI thread; a failed delete is ignored.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (needDel)
                        videoFile.delete();
                    if (needDelMaterialFile) {
                        File f = new File(localVideoPath);
                        if (f.exists())
                            f.delete();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 界面pause,停止视频
        VideoPlayerManager.pauseVideo();
    }

    /**
     * Every result for request codes 10103 and 10104 reaches qqListener, a cancel included.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base fragment also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
        // QQ好友分享/QQ空间分享的回调
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state rather than grantResults, so any request code shows
        // the error while the permission is missing.
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            ToastUtil.showError("没有访问SD卡的权限，可能无法保存文件");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request so that one message causes one refresh.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshShareStatus(2);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The message fires 3000 ms after the stop: a return after 5 s finds pendingRefresh set
        // and refreshes, while a return after 1 s does not.
        if (sentToWallpaper) {
            // 跳转第三方应用后延迟标记,回来时刷新分享任务
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    // 下载视频
    private void downloadVideo(final boolean share, final View view) {
        // A download already in progress is not started twice; this call is dropped.
        if (downloading) {
            return;
        }
        // An empty name means videoUrl is empty or has no usable suffix (see buildFileName); that
        // counts as a failure with an event and a remote log.
        String mixedCacheVideoName = buildFileName(videoUrl);
        if (TextUtils.isEmpty(mixedCacheVideoName)) {
            hideProgressDialog();
            ToastUtil.showError("创建文件名称失败!~");
            EventBus.getDefault().post(new MaterialFailEvent(materialId));
            ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "创建文件名称失败!~可能url为空"));
            return;
        }
        // A null cacheDir toasts and returns without posting MaterialFailEvent or a log.
        if (this.cacheDir == null) {
            this.cacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.VIDEO);
        }
        if (this.cacheDir == null) {
            ToastUtil.showError("视频文件夹不可访问");
            return;
        }
        // An existing but read-only folder fails; a missing folder is created with mkdirs.
        if (this.cacheDir.exists()) {
            if (!this.cacheDir.canWrite()) {
                hideProgressDialog();
                ToastUtil.showError("视频文件夹不可访问," + cacheDir);
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "视频文件夹不可访问," + cacheDir));
                return;
            }
        } else if (!this.cacheDir.mkdirs()) {
            hideProgressDialog();
            // "mounted" is the MEDIA_MOUNTED state; it only picks which error text is shown and
            // logged, and both branches return.
            if (Environment.getExternalStorageState().equals("mounted")) {
                ToastUtil.showError("创建文件夹失败!~" + cacheDir);
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "创建文件名称失败!~," + cacheDir));
                return;
            } else {
                ToastUtil.showError("创建文件夹失败!~SD可能没有挂载,或不能访问" + cacheDir);
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "创建文件名称失败!~SD可能没有挂载,或不能访问" + cacheDir));
                return;
            }
        }

        // Every check has passed; the download runs off the UI thread, and its result returns
        // through DownloadFinishRunnable.
        TaskExecutor.execute(new VideoDownloadTask(this, mixedCacheVideoName, view, share));
    }

    /**
     * Returns the material name, or a fixed default name, plus "_", a timestamp and the URL's
     * suffix, dot included. Example: "dir/clip.mp4" with materialName "Demo" gives
     * "Demo_<stamp>.mp4".
     */
    public String buildFileName(String srcVideoUrl) {
        String mixedCacheVideoName = "";
        if (!TextUtils.isEmpty(srcVideoUrl)) {
            int lastIdx = srcVideoUrl.lastIndexOf("/");
            int suffixIdx = srcVideoUrl.lastIndexOf(".");
            // The last dot must come after the last slash and not be the final character.
            // "x.y/clip" (dot 1, slash 3) and "x/clip." both return "".
            if (lastIdx >= 0 && suffixIdx >= 0 && suffixIdx < srcVideoUrl.length() - 1 && lastIdx < suffixIdx) {
                String suffix = srcVideoUrl.substring(suffixIdx);
                mixedCacheVideoName = TextUtils.isEmpty(materialName) ? "装逼视频" : materialName;
                mixedCacheVideoName += "_" + createTimeStamp();
                mixedCacheVideoName += suffix;
            }
        }
        return mixedCacheVideoName;
    }

    /**
     * Second resolution in the device's default locale, always 15 characters such as
     * yyyyMMdd-HHmmss.
     */
    public String createTimeStamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * With the file present it saves, browses and shares, or only shares when both steps are
     * already done; without it, the download is tagged 1 so DownloadFinishRunnable calls
     * shareLocalVideo afterwards.
     */
    final void saveAndShare() {
        if (!checkStoragePermission()) {
            return;
        }
        if (downloading) {
            ToastUtil.showInfo("视频加载中...");
            return;
        }
        if (videoFile != null && videoFile.exists()) {
            // Only the file-present branch opens the local browser; after a tagged download,
            // DownloadFinishRunnable shares and saves but does not browse.
            if (savedToDcim && browsedLocal) {    // 已经保存过了,分享,不需要提示保存了
                shareLocalVideo();
            } else {
                saveToDcim();
                showInLocalBrowser();
                shareLocalVideo();
            }
        } else if (!TextUtils.isEmpty(videoUrl)) {
            // A throwaway View only carries the tag through VideoDownloadTask; it is never
            // attached to a layout.
            View vTemp = new View(getContext());
            vTemp.setTag(1);
            loadVideo(true, vTemp);
        }
    }

    /**
     * A missing file does nothing here; the file is wrapped as a single resource of type 2 and
     * passed to postResources.
     */
    final void shareLocalVideo() {
        if (videoFile != null && videoFile.exists()) {
            ArrayList<PostSelectedResourceBean> list = new ArrayList<>();
            PostSelectedResourceBean bean = new PostSelectedResourceBean();
            bean.mType = 2;
            bean.mPath = videoFile.getAbsolutePath();
            list.add(bean);
            postResources(list);
        }
    }

    /**
     * Requests a media scan of the cached file and of DCIM/Camera, so saving depends on the
     * scanner, not on a copy made here.
     */
    final void saveToDcim() {
        if (!checkStoragePermission()) {
            return;
        }
        if (videoFile != null && videoFile.exists()) {
            if (!savedToDcim) {
                // Set before any attempt, so a failure below is not retried on the next click.
                savedToDcim = true;
                // Falls back to DCIM under the external storage root when the public directory is
                // null, missing or not a folder.
                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (dcimDir == null || !dcimDir.exists() || !dcimDir.isDirectory()) {
                    dcimDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM);
                }
                // Both branches leave a scan request: MediaScannerConnection from KITKAT up, and a
                // MEDIA_MOUNTED broadcast on older versions.
                if (dcimDir != null && dcimDir.exists() && dcimDir.isDirectory()) {
                    File saveDir = new File(dcimDir, "Camera");
                    try {
                        // Any Throwable from these calls, including a null activity, is caught and
                        // reported as a failed save.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            MediaScannerConnection.scanFile(AppContextHolder.getContext(), new String[]{saveDir.getAbsolutePath()}, null, null);
                        } else {
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(saveDir)));
                        }
                    } catch (Throwable e) {
                        EventBus.getDefault().post(new MaterialFailEvent(materialId));
                        ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "保存失败异常,saveToDICM()" + Log.getStackTraceString(e)));
                    }
                } else if (dcimDir == null) {
                    ToastUtil.showError("保存视频失败，无法获取系统相册目录");
                    EventBus.getDefault().post(new MaterialFailEvent(materialId));
                    ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "无法获取系统相册目录,saveToDICM(),DIRECTORY_DCIM=null"));
                } else if (!dcimDir.exists()) {
                    EventBus.getDefault().post(new MaterialFailEvent(materialId));
                    ToastUtil.showError("保存视频失败，系统相册目录不存在");
                    ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "系统相册目录不存在,saveToDICM(),DIRECTORY_DCIM not exist"));
                } else {
                    ToastUtil.showError("保存视频失败，系统相册不可访问");
                    EventBus.getDefault().post(new MaterialFailEvent(materialId));
                    ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "系统相册目录不可访问,saveToDICM(),DIRECTORY_DCIM not accessible"));
                }
            }
        } else {
            ToastUtil.showError("保存失败,视频文件不存在");
            EventBus.getDefault().post(new MaterialFailEvent(materialId));
            ReportEventCall.reportLog(new LogInfo("视频素材保存", materialName, "保存失败,视频文件不存在,saveToDICM(),mMixedLocalFile=null or not exist"));
        }
    }

    /**
     * Opens the browser at most once, and only after saveToDcim has set savedToDcim; browsedLocal
     * then keeps the file out of cleanupTempFiles.
     */
    private void showInLocalBrowser() {
        if (savedToDcim && !browsedLocal) {
            browsedLocal = true;
            LocalEditedVideoBrowseFragment.launch((BaseActivity)getActivity(), videoFile.getAbsolutePath(), true);
        }
    }

    /**
     * Shares the web link, not the file; an empty shareUrl returns silently, without a toast or a
     * stat.
     */
    final void shareToTarget(final String resolveInfo) {
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }

        if (shareListener == null) {
            shareListener = new ShareListener();
        }

        ShareEntity shareEntity = new ShareEntity();
        shareEntity.shareObjectType = ShareEntity.ObjectType_WEB;
        shareEntity.url = shareUrl;
        // Empty title or description fall back to fixed text, so the entity never carries an empty
        // string.
        shareEntity.title = TextUtils.isEmpty(shareTitle) ? "视频分享—Biu神器" : shareTitle;
        shareEntity.description = TextUtils.isEmpty(shareDescription) ? "表白装逼必备神器，一键生成趣味视频 / GIF / 图片" : shareDescription;
        shareEntity.imageUrl = shareImageUrl;

        int homeShareType = 0;
        // homeShareType is 0 by default, 1 for the moment share and 3 for the zone share, and is
        // sent in the click stat below.
        if ("link_moment_share".equals(resolveInfo)) {
            homeShareType = 1;
            shareEntity.shareObjectType = ShareEntity.ObjectType_WEB_WX_URL;
            shareEntity.appTarget = ShareEntity.APP_WX;
            shareEntity.wxTarget = ShareEntity.WX_QUAN;
            // The moment share joins title and description: title "A" with description "B" gives
            // "A-B".
            shareEntity.title += "-" + shareEntity.description;
        } else if ("link_qzone_share".equals(resolveInfo)) {
            homeShareType = 3;
            shareEntity.appTarget = ShareEntity.APP_QQ;
            shareEntity.qqTarget = ShareEntity.QQ_ZONE;
        }
        shareEntity.shareFrom = ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT;
        ShareUtil.share(getActivity(), shareEntity);

        // 分享点击统计
        ShareReportProto proto = new ShareReportProto(0, homeShareType, materialId);
        // The stat is sent right after ShareUtil.share returns, whatever the share's outcome, and
        // only from the network.
        sendWupRequest(null, CachePolicy.ONLY_NET, proto);
    }

    /**
     * With a null context nothing happens; the target component is given by fixed package and
     * class name.
     */
    final void openWallpaperApp() {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the activity start from the context outside the current task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(Uri.encode("com.yy.bivideowallpaper"),
                        Uri.encode("com.yy.bivideowallpaper.biz.home.BiMainActivity"));
                intent.putExtra("is_jump_me_local", true);
                context.startActivity(intent);
            } catch (SecurityException se) {
                // A SecurityException at launch goes to the install or upgrade flow with a
                // progress dialog.
                showProgressDialog("检测到还未安装新版Bi视频桌面" + "\n" + "正在为您安装...");
                VideoWallpaperUpgradeUtils.checkVideoWallpaperUpgrade(getActivity(), false, null);
            }
        }
    }

    final void hideLoading() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * The callback may arrive after the page is gone, so it checks isPageInvalid before touching
     * the activity or toasting.
     */
    private void refreshShareStatus(final int type) {
        LevelTaskProto.requestLevelTask(type, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult levelTaskResult) {
                // Success shows the level-up dialog; otherwise the server message is shown as a
                // toast.
                if (!isPageInvalid() && levelTaskResult != null) {
                    if (levelTaskResult.success) {
                        LevelTaskProto.showLevelUp(getActivity());
                    } else {
                        ToastUtil.showSuccess(levelTaskResult.message);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void onSaveClick() {
        if (!checkStoragePermission()) {
            return;
        }
        if (downloading) {
            ToastUtil.showInfo("视频加载中...");
            return;
        }
        // Action 2 is reported before the file check, so a click that only starts a download is
        // counted too.
        MaterialStatReporter.report(ShareReportRequest.materialEditVideoResultStat(), materialId, 2, false, fromFlag);
        if (videoFile != null && videoFile.exists()) {
            // Both flags set means an earlier save and browse finished, so only the reminder toast
            // is shown.
            if (savedToDcim && browsedLocal) {
                ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");
            } else {
                saveToDcim();
                showInLocalBrowser();
            }
        } else if (!TextUtils.isEmpty(videoUrl)) {
            // A null view means that after the download DownloadFinishRunnable only plays and
            // saves; the local browser is not opened on this path.
            loadVideo(true, null);
        }
    }

    @Override
    public void onWallpaperClick() {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(Uri.encode("com.yy.bivideowallpaper"),
                    Uri.encode("com.yy.bivideowallpaper.biz.home.BiMainActivity"));
            // Checks first that the target component resolves, so the install flow comes before
            // any permission or download check.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos == null || resolveInfos.isEmpty()) {
                showProgressDialog("检测到还未安装Bi视频桌面" + "\n" + "正在为您安装...");
                VideoWallpaperUpgradeUtils.checkVideoWallpaperUpgrade(getActivity(), false, null);
                return;
            }
            // Same order as onSaveClick: permission, downloading flag, then an existing file or a
            // download.
            if (!checkStoragePermission()) {
                return;
            }
            if (downloading) {
                ToastUtil.showInfo("视频加载中...");
                return;
            }
            if (videoFile != null && videoFile.exists()) {
                if (savedToDcim && browsedLocal) {    // 已经保存过了,直接打开视频桌面
                    openWallpaperApp();
                } else {
                    saveToDcim();
                    showInLocalBrowser();
                    openWallpaperApp();
                }
            } else if (!TextUtils.isEmpty(videoUrl)) {
                // Tag 2 tells DownloadFinishRunnable to call openWallpaperApp once the file is
                // ready.
                View vTemp = new View(getContext());
                vTemp.setTag(2);
                loadVideo(true, vTemp);
            }
        }
    }

    @Override
    public void onShareClick() {
        if (!checkStoragePermission()) {
            return;
        }
        if (downloading) {
            ToastUtil.showInfo("视频加载中...");
            return;
        }
        // Action 1 is reported before the file check.
        MaterialStatReporter.report(ShareReportRequest.materialEditVideoResultStat(), materialId, 1, false, fromFlag);
        if (videoFile != null && videoFile.exists()) {
            // Players are released before the dialog, so the chosen app is not competing with
            // playback.
            YVideoPlayer.releaseAllVideos();
            SystemShareDialog dialog = new SystemShareDialog(getActivity(), materialId, videoUrl, ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT);
            dialog.setDouyinVisible(true);
            dialog.setShareCallback(new ShareTargetCallback(this));
            dialog.show();
        } else {
            // Downloads without saveAfter and with no view, so after the download the video only
            // plays and the user must tap share again.
            confirmMobileLoad(false, null, "当前处于2G/3G/4G网络，下载视频会产生流量费用，是否继续？");
        }
    }

    /**
     * Asks only on mobile data when the player manager does not allow mobile playback; on WIFI, or
     * when it is allowed, it downloads at once, and any other network type does nothing.
     */
    private void confirmMobileLoad(final boolean share, final View v, String content) {
        // 下载视频
        if (NetUtils.NetType.MOBILE.equals(NetUtils.getNetType())) {
            // 当前移动网络
            if (!VideoPlayerManager.getInstance().isMobilePlayAllowed()) {
                // 可能是移动网络，提示
                ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
                // content is the caller's prompt text; every caller shown passes the same
                // mobile-data warning.
                dialog.setMessage(content)
                        .setConfirmText("继续").setCancelText("取消");
                // which == 1 confirms and downloads with the original share flag and view; any
                // other value only dismisses.
                dialog.setOnButtonClickListener((dialog1, which) -> {
                    if (which == 1) {
                        MaterialVideoEditFragment.setPlayerMuted(true);
                        downloadVideo(share, v);
                    } else {
                        MaterialVideoEditFragment.setPlayerMuted(false);
                        dialog1.dismiss();
                    }
                });
                dialog.show();
            } else {
                downloadVideo(share, v);
            }
        } else if (NetUtils.NetType.WIFI.equals(NetUtils.getNetType())) {   // WiFi网络
            downloadVideo(share, v);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it only shows toasts.
     */
    private static final class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            ToastUtil.showInfo("分享取消");
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.showSuccess("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showError("分享失败");
        }
    }
}
