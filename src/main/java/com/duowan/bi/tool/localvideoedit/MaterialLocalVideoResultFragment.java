/*
 * Result screen for a locally edited video. It reads the material, source flag and video path from
 * its arguments, previews the file in a child MaterialPreviewFragment and gives the background the
 * video's aspect ratio. At init, and again from the save, wallpaper and share actions, it copies
 * the video into the public video directory once and then opens the local browse screen once, with
 * the saved and addedToBrowse flags keeping both steps from repeating. Sharing branches on the
 * type string picked in a share dialog. On destroy it reports stats, releases players and deletes
 * the file unless browse was given it.
 */
package com.duowan.bi.tool.localvideoedit;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.duowan.bi.entity.MaterialItem;
import com.bi.baseui.widget.TranslucentRoundView;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.me.LocalEditedVideoBrowseFragment;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.ShareReportRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.share.TikTokShareHelper;
import com.duowan.bi.share.ShareChooserHelper;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.tool.MaterialEditResultActivity;
import com.duowan.bi.tool.MaterialEditResultBaseFragment;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.FileActionUtils;
import com.duowan.bi.utils.VideoWallpaperUpgradeUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.SystemShareDialog;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.dralavo.commonutil.util.Method;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.video.YStandardVideoPlayer;
import com.yy.mobile.config.BasicConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MaterialLocalVideoResultFragment extends MaterialEditResultBaseFragment {

    /**
     * Read from the arguments in onCreate; createContentView and initData dereference it, so it
     * must be non-null by then.
     */
    private MaterialItem materialItem;
    private MaterialPreviewFragment previewFragment;

    /**
     * 本地视频路径
     */
    private String videoPath;

    private SystemShareDialog shareDialog;
    /**
     * Background view that receives the video's width/height ratio once that ratio has been read
     * off the main thread.
     */
    private TranslucentRoundView playerBgView;

    /**
     * Handed to Tencent.onActivityResultData in onActivityResult; only a completed result triggers
     * the level task report.
     */
    public IUiListener tencentListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showInfo("");
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.showSuccess("");
            reportLevelTask(2);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showError("");
        }
    };
    /**
     * Taken from the arguments and passed unchanged to each MaterialStatReporter.report call.
     */
    private int fromFlag = 0;

    /**
     * Set once a video was handed to a package share; onStop then schedules the delayed message
     * that sets needRefresh.
     */
    private boolean hasShared = false;
    /**
     * Set by the handler and consumed in onResume, which clears it and reports the level task
     * once.
     */
    private boolean needRefresh = false;
    /**
     * True once the copy into the public directory returned; later saves only repeat the success
     * toast.
     */
    private boolean saved = false;
    /**
     * Set when the denied dialog sends the user to permission settings, so onResume checks again
     * and retries the save.
     */
    private boolean returnedFromSettings = false;
    /**
     * True once the browse screen was launched with this path; it also keeps deleteTempFile from
     * removing the file.
     */
    private boolean addedToBrowse = false;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Any message sets needRefresh; onStop posts message 0 with a delay and onDestroy removes it
     * so it cannot fire after teardown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            needRefresh = true;
        }
    };

    /**
     * Returns silently if the file is missing, skips straight to posting when save and browse are
     * both done, and otherwise runs all three steps.
     */
    private void ensureSavedAndPublish() {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) return;
        if (saved && addedToBrowse) {
            postVideo();
            return;
        }
        // Order matters: openLocalBrowse acts only when saved is true, so it must follow
        // saveToAlbum; if the save fails or waits for permission, browse is skipped but postVideo
        // still runs.
        saveToAlbum();
        openLocalBrowse();
        postVideo();
    }

    /**
     * Each failure path posts MaterialFailEvent and sends a log report instead of throwing; a
     * success sets saved so the copy never repeats.
     */
    private void saveToAlbum() {
        if (saved) {
            ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");
            return;
        }
        // When this returns false the method stops; onRequestPermissionsResult calls it again for
        // request code 3.
        if (getActivity() == null || !XiaomiPermissionUtil.requestStoragePermission(getActivity(), this, 3)) {
            return;
        }
        File dir = CommonUtils.getPublicDirectory(CommonUtils.CacheFileType.VIDEO);
        // The branches below separate a null directory, a missing directory and, last, a null or
        // missing source file, for the toast and the log text.
        if (videoPath == null || !new File(videoPath).exists() || dir == null || !dir.exists()) {
            if (dir == null) {
                ToastUtil.showError("");
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("", title, "无法获取系统Movies目录,saveToDICM(),Movies=null"));
            } else if (!dir.exists()) {
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ToastUtil.showError("保存视频失败，系统Movies目录不存在");
                ReportEventCall.reportLog(new LogInfo("", title, "系统Movies目录不存在,saveToDICM(),Movies not exist"));
            } else {
                ToastUtil.showError("保存视频失败，系统相册不可访问");
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("", title, "系统Movies目录不可访问,saveToDICM(),Movies not accessible"));
            }
            return;
        }
        try {
            // The target name comes from BasicConfig, not from the source path.
            String vn = BasicConfig.getVideoFilenName();
            File tgt = new File(dir, vn);
            FileUtils2.copyFile(new File(videoPath), tgt);
            // saved is set only after the copy returns, so a throwing copy leaves it false and a
            // later call tries again.
            saved = true;
            ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");

            // This broadcast names the source path; the copied target is scanned just below.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
            // From KitKat on, the copy is scanned through MediaScannerConnection; older versions
            // fall back to a media-mounted broadcast on the target URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(AppContextHolder.getAppContext(), new String[]{tgt.getAbsolutePath()}, null, null);
            } else {
                getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(tgt)));
            }
            // The save title is shown only when the host is a MaterialEditResultActivity.
            if (getActivity() instanceof MaterialEditResultActivity) {
                ((MaterialEditResultActivity) getActivity()).setSaveTitleVisibility(View.VISIBLE);
            }
        } catch (Throwable tx) {
            // Any throwable from copying or scanning is reported with its stack trace; if it came
            // after the copy, saved stays true.
            EventBus.getDefault().post(new MaterialFailEvent(materialId));
            ReportEventCall.reportLog(new LogInfo("", title, "" + Log.getStackTraceString(tx)));
        }
    }

    /**
     * Launches browse at most once and only after a successful save.
     */
    private void openLocalBrowse() {
        if (saved && !addedToBrowse) {
            addedToBrowse = true;
            // The host activity must be a BaseActivity or this cast throws.
            LocalEditedVideoBrowseFragment.launch((BaseActivity) getActivity(), videoPath, true);
        }
    }

    /**
     * Button 1 marks returnedFromSettings and opens the permission settings; any other button
     * shows the save-failed toast.
     */
    private void showPermissionDeniedDialog() {
        ConfirmDialog2 tipsDialog = new ConfirmDialog2(getActivity());
        tipsDialog.setMessage(getString(R.string.storage_phone_state_permission_msg))
                .setPositiveButtonText(getString(R.string.to_set))
                .setNegativeButtonText(getString(R.string.cancel));
        tipsDialog.setOnButtonClickListener((di, which) -> {
            if (which == 1) {
                returnedFromSettings = true;
                XiaomiPermissionUtil.openPermissionSettings(getActivity());
            } else {
                ToastUtil.showErrorRes(R.string.str_save_dcim_fail);
            }
        });
        tipsDialog.show();
    }

    /**
     * Starts the fixed activity named in the intent as a new task with is_jump_me_local set; a
     * SecurityException shows a tip and runs the upgrade check.
     */
    private void openWallpaperApp() {
        if (context == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(Uri.encode("com.yy.bivideowallpaper"), Uri.encode("com.yy.bivideowallpaper.biz.home.BiMainActivity"));
            intent.putExtra("is_jump_me_local", true);
            context.startActivity(intent);
        } catch (SecurityException e) {
            showTip("");
            VideoWallpaperUpgradeUtils.checkVideoWallpaperUpgrade(getActivity(), false, null);
        }
    }

    /**
     * Wraps the path in one PostSelectedResourceBean of type 2 and hands the list to
     * postResources; a missing file posts nothing.
     */
    private void postVideo() {
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            ArrayList<PostSelectedResourceBean> postSelectedResourceBeans = new ArrayList<>();
            PostSelectedResourceBean postSelectedResourceBean = new PostSelectedResourceBean();
            postSelectedResourceBean.mType = 2;
            postSelectedResourceBean.mPath = videoPath;
            postSelectedResourceBeans.add(postSelectedResourceBean);
            postResources(postSelectedResourceBeans);
        }
    }

    /**
     * Deletes on a background task, and only when the file exists and browse was never launched
     * with this path.
     */
    private void deleteTempFile() {
        boolean deletable = videoPath != null && new File(videoPath).exists() && !addedToBrowse;
        if (deletable) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    new File(videoPath).delete();
                }
            });
        }
    }

    /**
     * Saves and opens browse at once when data is ready; title is set first because saveToAlbum's
     * failure logs include it.
     */
    @Override
    protected void initData() {
        title = materialItem.bi_name;
        saveToAlbum();
        openLocalBrowse();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * The click is reported before the file check, so it counts even for a missing file; once
     * saved and browsed it only repeats the success toast.
     */
    @Override
    public void onSaveClick() {
        StatisticsUtil.onEvent("MaterialLocalVideoResultSaveBtnClick");
        MaterialStatReporter.report(ShareReportRequest.materialEditVideoResultStat(), materialId, 2, false, fromFlag);
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) return;
        if (saved && addedToBrowse) {
            ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");
            return;
        }
        saveToAlbum();
        openLocalBrowse();
    }

    /**
     * If no activity resolves for the wallpaper intent, it shows a tip and runs the upgrade check
     * without saving; otherwise saving and browse run before the wallpaper app is launched.
     */
    @Override
    public void onWallpaperClick() {
        if (context == null) return;
        StatisticsUtil.onEvent("MaterialLocalVideoResultWallpaperBtnClick");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(Uri.encode("com.yy.bivideowallpaper"), Uri.encode("com.yy.bivideowallpaper.biz.home.BiMainActivity"));
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            showTip("");
            VideoWallpaperUpgradeUtils.checkVideoWallpaperUpgrade(getActivity(), false, null);
            return;
        }
        saveToAlbum();
        openLocalBrowse();
        openWallpaperApp();
    }

    @Override
    public void onShareClick() {
        MaterialStatReporter.report(ShareReportRequest.materialEditVideoResultStat(), materialId, 1, false, fromFlag);
        if (videoPath == null || !new File(videoPath).exists()) return;
        // Releasing all players stops playback before the dialog opens; the callback then branches
        // on the returned type string.
        YVideoPlayer.releaseAllVideos();
        shareDialog = new SystemShareDialog(getActivity(), materialId, null, ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT);
        shareDialog.setDouyinVisible(true);
        shareDialog.setShareCallback(new Method.Func1<String, Void>() {

            @Override
            public Void invoke(final String type) {
                // A null or empty type returns before any branch.
                if (TextUtils.isEmpty(type)) {
                    return null;
                }
                if ("com.tencent.mm".equals(type) || "com.tencent.mobileqq".equals(type)) {
                    // Both package ids use the same package share; hasShared is set only when that
                    // call does not throw ActivityNotFoundException.
                    try {
                        ShareUtil.shareVideoToPackage(getActivity(), new File(videoPath), type);
                        hasShared = true;
                        if ("com.tencent.mm".equals(type)) {
                            StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultShareBtnClick", "");
                        } else {
                            StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultShareBtnClick", "");
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showError("");
                    }
                } else if ("link_qzone_share".equals(type)) {
                    if (getActivity() == null) {
                        return null;
                    }
                    // onSaveClick runs first so the copy is attempted before the dialog asks the
                    // user to upload it; button 1 starts the package's launch intent.
                    onSaveClick();
                    StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultShareBtnClick", "");

                    ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
                    dialog.setMessage("已保存视频到相册\n请到QQ空间上传视频来分享哦！");
                    dialog.setLeftButtonText("");
                    dialog.setRightButtonText("");
                    dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                try {
                                    Intent intent = getActivity().getPackageManager()
                                            .getLaunchIntentForPackage("com.tencent.mobileqq");
                                    // Any exception from looking up or starting the intent shows
                                    // the manual-open toast.
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "请手动打开QQ空间进行分享", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                } else if ("link_moment_share".equals(type)) {
                    if (getActivity() == null) {
                        return null;
                    }
                    // Saves first, then reuses shareToMoments for its dialog.
                    onSaveClick();
                    shareToMoments();
                } else if ("com.smile.gifmaker".equals(type)) {  // 快手
                    StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultShareBtnClick", "");
                    FileActionUtils.shareVideoToKuaishou(getActivity(), new File(videoPath));
                } else if ("".equals(type)) { // 其他
                    ensureSavedAndPublish();
                    StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultShareBtnClick", "");
                } else if ("com.ss.android.ugc.aweme".equals(type)) {
                    StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultShareBtnClick", "");
                    // This branch passes the path to ShareUtil, while shareToDouyin below uses
                    // TikTokShareHelper with the material's subject.
                    ShareUtil.shareVideoToDouyin(getContext(), videoPath);
                }
                return null;
            }
        });
        shareDialog.show();
    }

    @Override
    protected void shareToDouyin() {
        // Nothing is shared when the material has no bi_ext, since the subject is read from it.
        if(materialItem.bi_ext != null){
            TikTokShareHelper.shareVideo(getContext(), videoPath, materialItem.bi_ext.getDy_subject());
        }
    }

    @Override
    protected void shareToKuaishou() {
        FileActionUtils.shareVideoToKuaishou(getContext(), new File(videoPath));
    }

    @Override
    protected void shareToOtherApps() {
        if (getContext() == null) {
            return;
        }

        ArrayList<String> blackList = new ArrayList<>();
        blackList.add("com.tencent.mm");
        blackList.add("com.tencent.mobileqq");
        blackList.add("com.ss.android.ugc.aweme");
        blackList.add("com.smile.gifmaker");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        if (FileUtils2.isImage(videoPath)) {
            intent.setType("image/*");
        } else {
            intent.setType("video/mp4");
        }
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(getContext(), videoPath));
        // Read permission lets the receiving app open the URI from FileUtils.getFileUri; NEW_TASK
        // allows starting from a non-activity context.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareChooserHelper.shareToOtherApps(getContext(), intent, blackList);
    }

    @Override
    protected void shareToQQ() {
        ShareUtil.shareVideoToPackage(getContext(), new File(videoPath),  "com.tencent.mobileqq");
    }

    @Override
    protected void shareToMoments() {
        StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultShareBtnClick", "");
        // The dialog needs an activity found from the context; button 1 starts the launch intent
        // of com.tencent.mm, and a failure shows a toast asking the user to open it by hand.
        ConfirmDialog2 dialog = new ConfirmDialog2(AppContextHolder.findActivity(getContext()));
        dialog.setContentText("已保存视频到相册\n请到朋友圈上传视频来分享哦！");
        dialog.setLeftButtonText("");
        dialog.setRightButtonText("");
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    try {
                        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "请手动打开朋友圈进行分享", Toast.LENGTH_LONG).show();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void shareToWechat() {
        ShareUtil.shareVideoToPackage(getContext(), new File(videoPath), "com.tencent.mm");
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        rootView = inflater.inflate(R.layout.material_local_edit_result_activity, null);
        EventBus.getDefault().register(this);

        StatisticsUtil.onEventWithLabel("MaterialLocalVideoResultPreview", materialItem.bi_name);
        // commitAllowingStateLoss avoids an exception if this runs after state was saved.
        previewFragment = MaterialPreviewFragment.newInstance(videoPath, null);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.video_play_container, previewFragment).commitAllowingStateLoss();

        playerBgView = (TranslucentRoundView) findView(R.id.player_bg);
        // Reads width and height from the metadata on the io scheduler and divides them, e.g. 1080
        // and 1920 give 0.5625, which is applied on the main thread; any error, such as missing
        // metadata, is dropped and no ratio is set.
        Observable.just(videoPath).subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnSubscribe(disposable -> disposables.add(disposable)).map((String s) -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(s);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return Float.valueOf(width) / Float.valueOf(height);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(aFloat -> {
            playerBgView.setSrcRatio(aFloat);
        }, throwable -> {
            // do nothing
        });
        return rootView;
    }

    /**
     * The bundle is the only way these values reach the fragment; onCreate reads back the same
     * three keys, so the item must be Serializable.
     */
    public static MaterialLocalVideoResultFragment newInstance(MaterialItem materialItem, int fromFlag, String videoPath) {
        MaterialLocalVideoResultFragment fragment = new MaterialLocalVideoResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("material_item", materialItem);
        args.putString("video_path", videoPath);
        args.putInt("from_flag", fromFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment has to be created through newInstance.
        materialItem = (MaterialItem) getArguments().getSerializable("material_item");
        fromFlag = getArguments().getInt("from_flag");
        videoPath = getArguments().getString("video_path");
    }

    /**
     * With no stat stored under the key, a final report is sent with true; otherwise the stored
     * stat is removed without reporting. Players are released before the file is deleted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a delayed message still pending from onStop.
        handler.removeMessages(0);
        EventBus.getDefault().unregister(this);

        StatKey statKey = ShareReportRequest.materialEditVideoResultStat();
        ShareReportRequest shareReportRequest = (ShareReportRequest) StatMaster.getStat(statKey);
        if (shareReportRequest == null) {
            MaterialStatReporter.report(statKey, materialId, 0, true, fromFlag);
        } else {
            StatMaster.removeStat(statKey);
        }

        YVideoPlayer.releaseAllVideos();
        deleteTempFile();
    }

    /**
     * Only resultCode 0 triggers the level task report; other codes and a null event are ignored.
     */
    @Subscribe
    public void onEventMainThread(ShareResultEvent event) {
        if (event != null && event.resultCode == 0) {
            reportLevelTask(2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 3, the one saveToAlbum uses, is handled; an empty results array counts as
     * all granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 3) {
            return;
        }
        if (allPermissionsGranted(grantResults)) {
            saveToAlbum();
        } else {
            showPermissionDeniedDialog();
        }
    }

    /**
     * A single DENIED entry fails the whole check.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * After a trip to settings it checks once and either shows the denied dialog again or retries
     * the save.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            returnedFromSettings = false;
            if (!XiaomiPermissionUtil.hasPermissions(getContext(), new String[]{})) {
                showPermissionDeniedDialog();
            } else {
                saveToAlbum();
            }
        }

        // The message fires 3000 ms after onStop; returning sooner reports nothing now, and the
        // next resume after it fires reports.
        if (needRefresh) {
            needRefresh = false;
            reportLevelTask(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded to Tencent with tencentListener.
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // hasShared stays true once set, so each later stop posts the delayed message again.
        if (hasShared) {
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * The callback ignores a null result or an invalid page, shows the level-up UI on success and
     * otherwise a toast with the result's message.
     */
    private void reportLevelTask(int key) {
        LevelTaskProto.requestLevelTask(key, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(final LevelTaskProto.LevelTaskResult levelTaskResult) {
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

    /**
     * Returns null until createContentView has created the preview fragment.
     */
    @Override
    protected YStandardVideoPlayer getVideoPlayer() {
        if (previewFragment != null) {
            return previewFragment.getStandardVideoPlayer();
        }
        return null;
    }
}
