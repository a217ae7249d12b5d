/*
 * Shows a material's preview video and, on request, asks a server to generate a video from that
 * material, with a progress dialog shown until the reply arrives. Binding a material sets up the
 * player with a locally cached copy if one exists. It also installs a click listener that runs the
 * play path: network check, mobile-data confirmation, login and unlock checks, storage permission,
 * then the generation request. On Wi-Fi that path starts by itself when the material is bound.
 * While waiting, a progress count climbs to 95; the reply sets 100 and then opens the result
 * screen or shows a toast, and confirming a cancel drops the reply by clearing generateCallback.
 */
package com.duowan.bi.tool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.event.LoginEvent;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.MaterialGenerateRequest;
import com.duowan.bi.utils.CancelCallback;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.CommonDialog;
import com.duowan.bi.view.DisplayUtil;
import com.duowan.bi.view.GenerateProgressDialog;
import com.duowan.bi.view.LoginDialog;
import com.duowan.bi.view.ToastUtil;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MaterialVideoEditActivity extends MaterialEditActivity {
    //防止在同一次打开页面后 如果用户选择再次播放 不在进行对话框的提示 有防止数据浪费
    public static boolean mobileNetConfirmed = false;
    //视频预览播放
    JCVideoPlayerStandardFresco videoPlayer;
    /**
     * Created anew by each showProgress call and null until the first one, which completeProgress
     * and stopProgressUpdates check for.
     */
    GenerateProgressDialog progressView;
    /**
     * The ticker currently posted to handler; stopProgressUpdates removes it and sets this to null
     * to mark that no tick is pending.
     */
    private ProgressRunnable progressRunnable;
    private Handler handler = new Handler();
    //视频缓存地址
    private File cacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DATA);
    /**
     * Cache path for the bound video: "bi_" plus the URL's file name without extension, in the
     * data cache directory; null when no name can be taken from the URL.
     */
    File cacheVideoFile;
    //视频地址
    String previewVideoUrl = "";
    //视频截图url
    String previewImageUrl = "";
    /**
     * Built in initVideoPreview and also called directly when storage permission is granted, so it
     * must exist before that result arrives.
     */
    private View.OnClickListener checkClickListener;
    /**
     * True only when the permission request came from the automatic Wi-Fi start in
     * initVideoPreview, so a grant resumes the play path; a request made after a tap sets it false
     * and the grant does nothing more.
     */
    boolean waitingForStoragePermission = false;
    boolean isGenerating = false;
    /**
     * Created on first need and reused; dismissed on a login event and on destroy.
     */
    private LoginDialog loginDialog;
    private CommonDialog confirmDialog;
    /**
     * Time of the last storage permission request, used to tell a quick denial from a slower one.
     */
    private long permissionRequestTime;
    // The callback of the generation in flight; a cancelled generation no longer matches it.
    private ProtoCallback2 generateCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleStoragePermissionResult(requestCode, grantResults);
    }

    private void handleStoragePermissionResult(int requestCode, int[] grantResults) {
        // Both permission requests in this class use request code 7; results for any other code
        // are not handled here.
        if (requestCode == 7) {
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A denial more than 1000 ms after the request shows a toast; a faster one, for
                // example 300 ms, opens a dialog whose right button leads to this app's settings
                // page.
                if (System.currentTimeMillis() - permissionRequestTime > 1000) {
                    ToastUtil.show("下次允许我们访问SD卡好吗？\n否则无法观看和保存！");
                } else {
                    // 权限被系统直接拒绝时，引导用户去设置中开启
                    final CommonDialog settingsDialog = new CommonDialog(this);
                    settingsDialog.setMessage("您关闭了访问存储空间的权限！去手机设置中修改吧~").setRightText("去设置").setLeftText("取消");
                    settingsDialog.setOnButtonClickListener(new CommonDialog.OnDialogListener() {
                        @Override
                        public void onLeftClick() {
                            settingsDialog.dismiss();
                        }

                        @Override
                        public void onRightClick() {
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            // The package URI made from getPackageName points the details settings
                            // screen at this app.
                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(settingsIntent);
                        }
                    });
                    settingsDialog.show();
                }
            } else if (waitingForStoragePermission) {
                // A grant resumes the play path through the stored listener only when
                // waitingForStoragePermission was set by the automatic Wi-Fi start.
                checkClickListener.onClick(videoPlayer);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback whenever the screen leaves the foreground.
        videoPlayer.release();
    }

    @Override
    public boolean initViews() {
        // The superclass views are set up first, and its return value is passed through unchanged.
        boolean shown = super.initViews();
        videoPlayer = (JCVideoPlayerStandardFresco) findView(R.id.videoplayer);
        return shown;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.material_video_edit_activity);
    }

    /**
     * Does nothing while no material is bound; otherwise the material's preview image becomes the
     * player's cover.
     */
    public void loadPreviewImage() {
        //作为封面使用
        if (material != null) {
            videoPlayer.setThumbImage(material.bi_preview_img);
        }
    }

    @Override
    protected void bindMaterial(MaterialItem item) {
        super.bindMaterial(item);
        if (item != null) {
            // Runs after super.bindMaterial; a null item leaves the previous URLs, cache file and
            // listener in place.
            previewVideoUrl = item.bi_preview_video;
            cacheVideoFile = getCacheFile(previewVideoUrl);
            // An already-set preview image URL is kept; only an empty one takes the item's.
            if (TextUtils.isEmpty(previewImageUrl)) previewImageUrl = item.bi_preview_img;
            loadPreviewImage();
            initVideoPreview();
        }
    }

    public void initVideoPreview() {
        // A cached file makes the player use the local path; without one the player is not set up
        // in this method.
        if (cacheVideoFile != null && cacheVideoFile.exists()) {
            if (material != null) previewImageUrl = material.bi_preview_img;
            loadVideoFrame(videoPlayer, cacheVideoFile.getAbsolutePath(), previewImageUrl, "");
        }
        // A new listener is made on every bind and replaces the previous one on the player.
        checkClickListener = createVideoCheckListener();
        videoPlayer.setVideoCheckOnclick(checkClickListener);

        // Only Wi-Fi starts the play path without a tap; on M and later with storage permission
        // missing, permission is requested first and the grant continues the path.
        if (NetUtils.NetType.WIFI.equals(NetUtils.getNetType())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                waitingForStoragePermission = true;
                permissionRequestTime = System.currentTimeMillis();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            }else{
                checkClickListener.onClick(videoPlayer);
            }
        }
    }

    private View.OnClickListener createVideoCheckListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View viewItem) {
                onPlayClick(viewItem);
            }
        };
    }

    /**
     * A null title becomes an empty string, passed as the single element of the extra array given
     * to setUp together with the video path.
     */
    public static void loadVideoFrame(JCVideoPlayerStandardFresco videoController, String videoResource, String mSrc, String title) {
        videoController.setUp(videoResource, new Object[]{title == null ? "" : title});
    }

    @Override
    protected void onDestroy() {
        // Progress ticking and both dialogs are torn down before super.onDestroy runs.
        stopProgressUpdates();
        dismissLoginDialog();
        dismissConfirmDialog();
        super.onDestroy();
    }

    protected void stopProgressUpdates() {
        // Both the dismissal and the removal of the ticker depend on the dialog still showing.
        if (progressView != null && progressView.isShowing()) {
            progressView.dismiss();
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    private File getCacheFile(String url) {
        // For example, a URL ending in /clips/abc.mp4 gives a file named bi_abc, with no
        // extension.
        String fileName = getFileNameWithoutExtension(url, false);
        return !TextUtils.isEmpty(fileName) ? new File(cacheDir, "bi_" + fileName) : null;
    }

    /**
     * Returns the text between the last slash and the last dot, or an empty string when either is
     * missing, the dot is the final character, or the dot comes before the slash. Examples:
     * a/b/clip.mp4 gives clip, clip.mp4 gives an empty string because it has no slash, and a.b/c
     * gives an empty string.
     */
    public static String getFileNameWithoutExtension(String filePath, boolean delExtendName) {
        if (!TextUtils.isEmpty(filePath)) {
            int filePosi = filePath.lastIndexOf("/");
            int extenPosi = filePath.lastIndexOf(".");
            if (filePosi >= 0 && extenPosi >= 0 && extenPosi < filePath.length() - 1 && filePosi < extenPosi) {
                // Steps past the slash so it is not part of the name.
                filePosi++;
                return filePath.substring(filePosi, extenPosi);
            }
        }
        return "";
    }

    private void onPlayClick(final View viewItem) {
        // Mobile data needs one confirmation, Wi-Fi goes straight on, and any other network type
        // only shows a toast.
        if (NetUtils.NetType.MOBILE.equals(NetUtils.getNetType())) {
            if (!mobileNetConfirmed) {
                final CommonDialog mobileNetDialog = new CommonDialog(this);
                mobileNetDialog.setMessage("当前处于2G/3G/4G网络，继续播放会产生流量费用，是否继续？").setRightText("继续播放").setLeftText("取消");
                mobileNetDialog.setOnButtonClickListener(new CommonDialog.OnDialogListener() {
                    @Override
                    public void onLeftClick() {
                        mobileNetDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // The field is static, so once it is confirmed no mobile-data prompt
                        // appears again in this process, even on a new instance of this screen.
                        mobileNetConfirmed = true;
                        startVideoGeneration(viewItem);
                    }
                });
                mobileNetDialog.show();
            }else{
                startVideoGeneration(viewItem);
            }
        } else if (NetUtils.NetType.WIFI.equals(NetUtils.getNetType())) {
            startVideoGeneration(viewItem);
        } else {
            ToastUtil.show("当前无网络");
        }
    }

    final void startVideoGeneration(final View viewItem) {
        // This ignores repeat taps while the check is still running. The check shows dialogs and
        // requests permission, so it runs on the main thread; the flag is cleared only after
        // requireLoginForView returns.
        if (!isGenerating){
            isGenerating = true;
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requireLoginForView(viewItem);
                    isGenerating = false;
                }
            });
        }
    }

    /**
     * Copies the header map into a new HashMap and sends the bound material's id, the VIDEO
     * address type and the access token; a material must be bound before this runs.
     */
    protected MaterialGenerateRequest createRequest(Map<String, String> headerMap) {
        return new MaterialGenerateRequest(material.bi_id, new HashMap<String, String>(headerMap),AddressType.VIDEO.toString(),getAccessToken());
    }

    private String getAccessToken() {
        // Empty string when there is no user profile or its tId is null.
        return (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null ? UserModel.getUserProfile().tId.sAccessToken : "");
    }

    protected void showProgress() {
        // Without a network no dialog or ticker is created, but the caller still sends the
        // request.
        if (NetUtils.NetType.NULL != NetUtils.getNetType()) {
            progressView = new GenerateProgressDialog(this);
            progressView.setCancelCallback(new CancelCallback() {
                @Override
                public void onCancel() {
                    showCancelConfirmDialog();
                }
            });
            progressRunnable = new ProgressRunnable(this);
            // The first tick is posted for 30 ms later, just before the dialog is shown.
            handler.postDelayed(progressRunnable, 30);
            progressView.show();
        }
    }

    /**
     * Advances the dialog by one step every 30 ms, showing 0 through 95 and stopping once the
     * count reaches 96, about 2.9 s after the start (96 ticks of 30 ms). A cleared or destroyed
     * activity ends the loop, and the weak reference means a pending tick does not hold the
     * activity.
     */
    private static class ProgressRunnable implements Runnable {
        //计数器
        int progress = 0;
        WeakReference<MaterialVideoEditActivity> activityRef;

        ProgressRunnable(MaterialVideoEditActivity activity) {
            activityRef = new WeakReference<MaterialVideoEditActivity>(activity);
        }

        @Override
        public void run() {
            MaterialVideoEditActivity container;
            if ((container = activityRef.get()) != null && !container.isDestroyed()) {
                if (progress >= 0 && progress < 96) {
                    // progress++ passes the current value and then counts up, so the first tick
                    // shows 0.
                    container.progressView.setProgress(progress++);
                    container.handler.postDelayed(this, 30);
                }
            }
        }
    }

    final void showCancelConfirmDialog() {
        // Built once and reused for every cancel; the left button leaves it open with no action.
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(this);
            confirmDialog.setLeftTextHighlight("再等等").setRightTextHighlight("稍后再试").setMessage("确定取消生成装逼视频吗？").setOnButtonClickListener(new CommonDialog.OnDialogListener() {
                @Override
                public void onLeftClick() {
                    //再等等
                }

                @Override
                public void onRightClick() {
                    //取消
                    generateCallback = null;
                    // Clearing generateCallback makes any later reply to this request fail the
                    // identity check and be ignored; the progress dialog is then closed.
                    stopProgressUpdates();
                }
            });
        }
        confirmDialog.show();
    }

    protected void completeProgress() {
        if (progressView != null) {
            // Jumps straight to 100, whatever value the ticker had reached.
            progressView.setProgress(100);
        }
    }

    protected void onGenerateResponse(ProtoResponse response) {
        // The bar is set to 100 and the dialog then dismissed, so ticking stops on success and on
        // failure alike.
        completeProgress();
        stopProgressUpdates();
        if (response != null) {
            // A network failure shows the no-network string; any other reply has its body read as
            // a GetImageRsp.
            if (ResponseCode2.NETWORK_UNAVAILABLE == response.resultCode) {
                ToastUtil.show(R.string.net_null);
            } else {
                GetImageRsp responseData = response.getResponse(MaterialGenerateRequest.class);
                // Success needs a body, a code of zero or more and a non-empty video URL; on
                // failure, the server's key text is shown if present, else a generic retry toast.
                if (responseData != null && responseData.code >= 0 && !TextUtils.isEmpty(responseData.url)) {
                    dismissConfirmDialog();
                    // Any open cancel confirmation is closed before the result screen opens with
                    // the URL, screenshot, material name, width and height.
                    MaterialEditVideoResultActivity.launch(this, responseData.url, responseData.screenshot, material.bi_name, responseData.width, responseData.height);
                } else {
                    if (responseData != null && !TextUtils.isEmpty(responseData.key)) {
                        ToastUtil.show(responseData.key);
                    } else {
                        ToastUtil.show("生成失败，请重试");
                    }
                }
            }
        } else {
            ToastUtil.show("生成失败，请重试");
        }
    }

    /**
     * When requiresLogin is true and no user is logged in, only the login dialog is shown;
     * otherwise the unlock check runs.
     */
    protected void requireLoginForAction() {
        if (requiresLogin()) {
            if (!UserModel.isLogined()) {
                showLoginDialog();
                return;
            }
        }
        checkUnlockBeforeEdit(true);
    }

    protected void requireLoginForClick(View view) {
        if (requiresLogin()) {
            if (!UserModel.isLogined()) {
                showLoginDialog();
                return;
            }
        }
        checkUnlockBeforeEdit(true);
    }

    protected void requireLoginForView(View view) {
        if (requiresLogin()) {
            if (!UserModel.isLogined()) {
                showLoginDialog();
                return;
            }
        }
        // Only when checkUnlockBeforeEdit(true) returns true does the path go on to the permission
        // step, with a delta of 0.
        if (checkUnlockBeforeEdit(true)) requireLoginAndPermissionForPlay(view, 0);
    }

    protected void requireLoginAndPermissionForPlay(final View viewItem, long deltaTime) {
        if (requiresLogin()) {
            if (!UserModel.isLogined()) {
                showLoginDialog();
                return;
            }
        }
        // Without storage permission on M and later, permission is requested instead of
        // generating, and waitingForStoragePermission is cleared so the grant does not start
        // generation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            waitingForStoragePermission = false;
            permissionRequestTime = System.currentTimeMillis();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
        } else {
            // The preview player is released before the progress dialog appears; the request is
            // sent with ONLY_NET caching and an empty header map.
            videoPlayer.release();
            showProgress();
            sendRequest(generateCallback = new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    // A reply is handled only while this callback is still the current one, so a
                    // cancel or a newer generation makes this reply be dropped.
                    if (generateCallback == this) onGenerateResponse(response);
                }
            }, CachePolicy.ONLY_NET, createRequest(new HashMap<String, String>()));
        }
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        // Any non-null login event closes the login dialog.
        if (event != null) {
            dismissLoginDialog();
        }
    }

    private void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    private void showLoginDialog() {
        // Built once; its success listener does nothing, and a login closes the dialog through
        // onEventMainThread.
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this);
            loginDialog.setOnLoginListener(new LoginDialog.OnLoginListener() {
                @Override
                public void onLoginSuccess() {
                    //do nothing.
                }
            });
        }
        // Playback is released each time the login dialog is shown.
        videoPlayer.release();
        loginDialog.show();
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }
}
