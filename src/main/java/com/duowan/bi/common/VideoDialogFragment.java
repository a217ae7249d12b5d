/*
 * Dialog that previews one video from an ImageBean and can save it into the device's DCIM folder.
 * newInstance packs the bean and an autoplay flag into the arguments, and onCreate unpacks them.
 * onCreateView configures the player through loadVideo, or shows the error text when there is no
 * video path. shouldSaveResource asks for storage permission. Once permission is held,
 * downloadVideo runs the download on a background task while a progress dialog tracks it on the UI
 * thread. The cancel button, the worker and the UI callbacks share the downloading,
 * downloadCancelled and downloadTask fields. Together these fields block a second download and
 * honour a cancel that lands before the task starts.
 */
package com.duowan.bi.common;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.duowan.bi.R;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.common.video.BiSimpleVideoPlayer;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.DownloadProgressDialog;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.video.yplayer.YVideoPlayer;

import java.io.File;

/**
 * 视频预览
 */
public class VideoDialogFragment extends DialogFragment implements IResourceAction {
    /**
     * Request code matched in onRequestPermissionsResult to resume the download.
     */
    private static final int SDCARD_WRITE_PERMISSION = 10087;

    private BiSimpleVideoPlayer videoPlayer;
    private ImageBean imageBean;
    private boolean autoPlay = false;
    private boolean downloading = false;   //是否正在下载
    /**
     * Volatile because the cancel button sets it on the UI thread while the worker reads it just
     * before starting the task.
     */
    private volatile boolean downloadCancelled = false;
    private TextView errorText;

    /**
     * Written by the worker once the task exists and read by the cancel button; null until then.
     */
    private volatile FileUtils.DownloadCanceller downloadTask;
    private DownloadProgressDialog progressDialog;


    private void playIfAutoPlay() {
        // Called only after loadVideo succeeded, so the player is already set up.
        if (autoPlay) {
            videoPlayer.startPlay();
        }
    }

    private boolean loadVideo() {
        // Missing video data or an empty path means there is nothing to play; onCreateView then
        // shows errorText.
        if (imageBean.getVideo() == null || TextUtils.isEmpty(imageBean.getVideo().getVideoPath())) return false;

        // A new image view is built here to hold the thumbnail shown before playback.
        SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
        ImageSelectorUtil.loadImage(imageView, imageBean.getVideo().getThumbImagePath());
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.setThumbPlay(true);
        videoPlayer.setUp(imageBean.getVideo().getVideoPath(), false);
        videoPlayer.setLockLand(true);
        videoPlayer.setLooping(false);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        return true;
    }

    public static VideoDialogFragment newInstance(ImageBean imageBean, boolean autoPlay) {
        VideoDialogFragment videoDialogFragment = new VideoDialogFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreate.
        bundle.putBoolean("video_auto_play", autoPlay);
        bundle.putSerializable("ext_video_bean", imageBean);
        videoDialogFragment.setArguments(bundle);
        return videoDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            imageBean = (ImageBean) arguments.getSerializable("ext_video_bean");
            // Autoplay stays off when the argument is absent.
            autoPlay = arguments.getBoolean("video_auto_play", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.videoviewer_fragment_layout, container, false);
        videoPlayer = layout.findViewById(R.id.video_player);
        errorText = layout.findViewById(R.id.error_tv);

        if (loadVideo()) {
            errorText.setVisibility(View.GONE);
            playIfAutoPlay();
        } else {
            errorText.setVisibility(View.VISIBLE);
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // Playback is paused here and when the dialog is hidden, so it does not run off
            // screen.
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The download resumes only when the matching request is granted; any other outcome shows
        // the denied dialog.
        if (PermissionUtils.isPermissionGranted(SDCARD_WRITE_PERMISSION == requestCode, permissions, grantResults))
            downloadVideo(imageBean.getVideo().getVideoPath());
        else
            PermissionUtils.showStorageDeniedDialog(getActivity());

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding pauses playback; becoming visible again does not restart it.
        if (videoPlayer != null && !isVisibleToUser) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void shouldShareResource() {

    }


    @Override
    public void shouldSaveResource() {
        // A true result is taken as permission already held; otherwise the download resumes from
        // onRequestPermissionsResult.
        if (PermissionUtils.requestStoragePermission(getActivity(), SDCARD_WRITE_PERMISSION))
            downloadVideo(imageBean.getVideo().getVideoPath());
    }

    /**
     * 下载视频
     */
    private void downloadVideo(final String urlPath) {
        // Drops a second request while a download runs, and any call after the fragment has left
        // its activity.
        if (downloading || getActivity() == null || !isAdded()) return;
        // The file is saved straight into the public DCIM directory, named after the URL's file
        // name.
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcimDir == null || !dcimDir.exists()) {
            ToastUtil.showError("保存失败，请检查是否有SD卡");
            return;
        }

        // Fixed before the worker starts so the completion callback can move the file here.
        final String destPath = dcimDir.getAbsolutePath() + File.separator + UrlStringUtils.getFileName(urlPath);
        if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
            ToastUtil.showWarning("糟糕~当前网络不可用~");
            return;
        }

        // Created once and reused; its style, message and progress are reset on every download.
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(getActivity());
        }
        progressDialog.setStyle(8);
        progressDialog.setMessage("卖命下载中……");
        progressDialog.setProgress(0);
        progressDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel frees the guard at once so a new download can start, and sets
                // downloadCancelled so the aborted task's failure shows no error toast.
                downloading = false;
                downloadCancelled = true;
                if (isAdded()) {
                    progressDialog.dismiss();
                }
                // May still be null if the worker has not created the task yet; the worker's flag
                // check before start covers that case.
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                ToastUtil.showNotice("已取消下载~");
            }
        });
        // The flags are reset before the dialog shows and the worker is queued, so both the cancel
        // listener and the worker begin from a fresh state.
        downloading = true;
        downloadCancelled = false;
        progressDialog.show();

        TaskExecutor.execute(new Runnable() {                //开启异步线程
            @Override
            public void run() {
                FileUtils.FileLoadListener fileLoadListener = new FileUtils.FileLoadListener() {

                    @Override
                    public void loadStart(String url) {

                    }

                    @Override
                    public void loadProgress(final int progress) {
                        // Dialog updates are posted to the UI thread because this listener is
                        // called from the download work.
                        TaskExecutor.runOnUiThread(new Runnable() {                //切换到UI线程
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }


                    @Override
                    public void loadFailed(final String msg) {
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure caused by cancelling stays silent.
                                if (!downloadCancelled) {
                                    ToastUtil.showError("下载失败~" + msg);
                                }
                                // isAdded guards against dismissing after the fragment has left
                                // its activity.
                                if (isAdded()) {
                                    progressDialog.dismiss();
                                }
                                downloading = false;
                            }
                        });
                    }

                    @Override
                    public void loadComplete(final String filePath) {
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Moves the finished file onto destPath; a media scan then lists
                                // it in the gallery.
                                new File(filePath).renameTo(new File(destPath));
                                ToastUtil.showSuccess("下载成功，请在相册中查看");
                                if (isAdded()) {
                                    progressDialog.dismiss();
                                }

                                downloading = false;

                                // getContext returns null once the fragment is detached, so the
                                // scan is skipped then.
                                if (getContext() != null) {
                                    FileUtils.notifyMediaScan(getContext(), new File(destPath));
                                }
                            }
                        });
                    }

                };
                // The task is published before the cancel check, so a cancel arriving after this
                // point reaches it through cancel().
                FileUtils.DownloadCanceller task = FileUtils.createDownloadTask(null, urlPath, destPath, fileLoadListener);
                downloadTask = task;
                // Cancel was pressed before the task existed, so the task is never started.
                if (downloadCancelled) {
                    return;
                }
                task.start();
            }
        });
    }

}
