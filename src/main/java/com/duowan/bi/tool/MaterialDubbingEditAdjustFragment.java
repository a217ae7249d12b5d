/*
 * Previews a recorded dubbing audio track alongside a material's video, lets the user pick the
 * dub's volume with a seek bar, and mixes both into one output video. initData reads the arguments
 * built by newInstance, prepares a MediaPlayer for the audio and starts the video player. The
 * video player's callbacks then start, pause and resume the audio so the two stay in step.
 * Releasing the seek bar applies the new volume and restarts both tracks. The confirm button runs
 * DubbingProcessor on a background task and opens the result screen on success. The shared player
 * manager's mute flag is saved in initData, forced on in onResume, and restored in onPause and
 * onDestroy.
 */
package com.duowan.bi.tool;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.common.video.BiSimpleVideoPlayer;
import com.duowan.bi.utils.DubbingProcessor;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.MaterialCachePathUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.LoadingDialog4;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.VideoPlayerManager;
import com.ycloud.api.process.IMediaListener;

import java.io.File;
import java.util.HashMap;

/**
 * Can only be hosted by MaterialDubbingActivity, because initBundleData throws for any other
 * activity.
 */
public class MaterialDubbingEditAdjustFragment extends MaterialEditBaseFragment {
    private SeekBar volumeSeekBar;
    private TextView confirmView;
    private MaterialItem materialItem;
    private BiSimpleVideoPlayer videoPlayer;

    private MediaPlayer audioPlayer;
    /**
     * Written only in exportVideo, just before mixing. The initial 1.0 matches the seek bar's
     * starting progress of 100.
     */
    private float volume = 1.0f;
    private String audioPath = null;
    private String videoPath = null;
    /**
     * Derived from the material item in initData, which also deletes any file already there.
     */
    private String outputPath = null;
    private DubbingProcessor videoMerger;
    /**
     * Defaults to -1 when the argument is absent and is passed unchanged to the result screen.
     */
    private int fromFlag;

    private LoadingDialog4 loadingDialog;

    /**
     * Captured in initData before onResume forces muting. It stays false if initData returns
     * early, so onPause and onDestroy then restore false.
     */
    private boolean wasMuted = false;

    /**
     * Applies the same gain to both channels. Does nothing before prepareAudio has created the
     * player.
     */
    private void applyVolume() {
        if (null != audioPlayer) {
            audioPlayer.setVolume(getSelectedVolume(), getSelectedVolume());
        }
    }

    /**
     * Maps seek bar progress 0..100 (max set in initBundleData) to MediaPlayer's 0.0..1.0 gain
     * range, e.g. progress 35 gives 0.35.
     */
    private float getSelectedVolume() {
        return (volumeSeekBar.getProgress()) / 100f;
    }

    /**
     * Shrinks the back button to zero width and height, so it takes no space and cannot be tapped.
     */
    private void hideBackButton() {
        ViewGroup.LayoutParams layoutParams = videoPlayer.getBackButton().getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        videoPlayer.getBackButton().setLayoutParams(layoutParams);
    }

    private void prepareAudio() {
        try {
            // A reused player is reset so that setDataSource is called from the idle state.
            if (null == audioPlayer) {
                audioPlayer = new MediaPlayer();
            } else {
                audioPlayer.reset();
            }
            audioPlayer.setDataSource(audioPath);
            applyVolume();
            // Prepares synchronously, so the audio is ready before the video starts. Playback
            // itself begins in the video player's onPrepared callback.
            audioPlayer.prepare();

            // Runs only if the audio set up without error, so a bad audio path leaves the video
            // unstarted and shows a toast instead.
            videoPlayer.setUp(videoPath, true);
            videoPlayer.getStartButton().performClick();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("噢~创建文件失败了~~");
        }
    }

    /**
     * Stops all preview playback, shows a blocking dialog, then mixes on a TaskExecutor thread.
     * The dialog is created once and reused on later exports.
     */
    private void exportVideo() {
        YVideoPlayer.releaseAllVideos();
        if (null != audioPlayer && audioPlayer.isPlaying()) {
            try {
                audioPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog4(getActivity());
        }
        loadingDialog.setMessage("正在合成视频，稍等一会吧~");
        loadingDialog.show();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the seek bar from the worker thread so the mix uses the latest position.
                volume = getSelectedVolume();
                videoMerger.mixDubbing(audioPath, videoPath, volume, outputPath, new IMediaListener() {
                    @Override
                    public void onExtraInfo(int i, String s) {

                    }

                    @Override
                    public void onProgress(float v) {

                    }

                    @Override
                    public void onError(final int i, final String s) {
                        // The listener may be called off the UI thread. The result is posted to
                        // the UI thread, and the fragment is checked for being still attached
                        // before the dialog is touched.
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MaterialDubbingEditAdjustFragment.this.getActivity() != null && !MaterialDubbingEditAdjustFragment.this.isInvalid()) {
                                    if (null != loadingDialog && loadingDialog.isShowing()) {
                                        try {
                                            loadingDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ToastUtil.showToast("噢~~合成视频失败了！" + s);
                                }
                            }
                        });
                    }

                    @Override
                    public void onEnd() {
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MaterialDubbingEditAdjustFragment.this.getActivity() != null && !MaterialDubbingEditAdjustFragment.this.isInvalid()) {
                                    if (null != loadingDialog && loadingDialog.isShowing()) {
                                        try {
                                            loadingDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Success is only announced when the output file passes the
                                    // checks in showResult.
                                    showResult();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Accepts the output only as an existing, regular, non-empty file. A zero-byte file at
     * outputPath shows a re-record toast instead of opening the result screen.
     */
    private void showResult() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        File f = new File(outputPath);
        if (f.exists() && f.isFile() && f.length() > 0) {
            MaterialEditResultActivity.startDubbing(activity, materialItem, fromFlag, outputPath);
        } else {
            ToastUtil.showToast("视频无效，请重新录制");
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }

        materialItem = (MaterialItem) bundle.getSerializable("arg_material_item");
        audioPath = bundle.getString("audio_path", null);
        videoPath = bundle.getString("video_path", null);
        fromFlag = bundle.getInt("from_flag", -1);
        if (null == materialItem || null == videoPath || null == audioPath) {
            ToastUtil.showToast("噢~获取了无效数据~~");
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        outputPath = MaterialCachePathUtils.getGeneratedVideoPath(materialItem);

        // The material's preview image serves as the player's thumbnail until playback starts.
        SimpleDraweeView previewImg = new SimpleDraweeView(getActivity());
        ImageSelectorUtil.loadImage(previewImg,
                materialItem.getPreviewImgUrl());
        videoPlayer.setThumbImageView(previewImg);
        videoPlayer.setThumbPlay(true);
        hideBackButton();
        videoMerger = new DubbingProcessor();

        // Remember the player's mute state so it can be restored when leaving
        wasMuted = VideoPlayerManager.getInstance().isNeedMute();
        // Removes any earlier output, so the existence check in showResult can only see a file
        // written by this fragment's export.
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }

        // Called last, because it starts the video, which needs the thumbnail and back-button
        // setup above.
        prepareAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoPlayerManager.getInstance().setNeedMute(wasMuted);
        YVideoPlayer.releaseAllVideos();
        if (null != audioPlayer) {
            try {
                audioPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Restores the mute state before leaving. A start-button click while playing toggles
        // playback off, the same path a user tap takes.
        VideoPlayerManager.getInstance().setNeedMute(wasMuted);
        if (VideoPlayerManager.getInstance().getMediaPlayer().isPlaying()) {
            videoPlayer.getStartButton().performClick();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Mutes the shared player manager while this screen is visible.
        VideoPlayerManager.getInstance().setNeedMute(true);
        super.onResume();
    }

    @Override
    protected void initViews() {

        // Keeps the dub audio in step with the video player's lifecycle events.
        videoPlayer.setStandardVideoAllCallBack(new EmptyVideoCallback() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // Each video (re)start rewinds the dub to 0, so both tracks begin together.
                if (null != audioPlayer) {
                    audioPlayer.seekTo(0);
                    audioPlayer.start();
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // Pauses the dub when the video finishes, in case the audio is longer.
                if (null != audioPlayer) {
                    if (audioPlayer.isPlaying()) {
                        try {
                            audioPlayer.pause();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onClickStop(String url, int f, Object... objects) {
                // The superclass handling runs first, then the dub is paused to match the stopped
                // video.
                super.onClickStop(url,f,objects);
                if (null != audioPlayer) {
                    if (audioPlayer.isPlaying()) {
                        try {
                            audioPlayer.pause();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("噢~播放录音时出问题了~请重试~");
                        }

                    }
                }
            }

            @Override
            public void onClickResume(String url, Object... objects) {
                // Resumes the dub only if it has not reached its end. An 8000 ms recording already
                // at 8000 ms stays silent while the video resumes.
                if (null != audioPlayer) {
                    try {
                        if (audioPlayer.getCurrentPosition() < audioPlayer.getDuration()) {
                            audioPlayer.start();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("噢~播放录音时出问题了~请重试~");
                    }
                }
            }


        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Volume is not applied while dragging, only when the thumb is released.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applied before the restart so the replay is heard at the new volume. onPrepared
                // restarts the audio from 0 after setUp.
                applyVolume();
                try {
                    // Restart playback so the new volume can be previewed from the beginning
                    VideoPlayerManager.getInstance().getMediaPlayer().stop();
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                    videoPlayer.setUp(videoPath, true);
                    videoPlayer.getStartButton().performClick();
                    StatisticsUtil2.onEvent(getContext(), "ZBAdjustDubbingVolumeEvent");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // The export and its statistics event fire on every tap.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportVideo();
                StatisticsUtil2.onEvent(getContext(), "ZBAdjustDubbingVolumeFinishedEvent");
            }
        });
    }

    @Override
    protected void initBundleData(Bundle savedInstanceState) {
        if (getActivity() instanceof MaterialDubbingActivity) {
        } else {
            throw new RuntimeException("only can be attached to " + MaterialDubbingActivity.class);
        }
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        confirmView = (TextView) rootView.findViewById(R.id.tv_ok);
        videoPlayer = (BiSimpleVideoPlayer) rootView.findViewById(R.id.videoplayer);
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(100);

        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * The bundle keys must match those read in initData; fromFlag -1 is also the value used when
     * the key is missing.
     */
    public static MaterialDubbingEditAdjustFragment newInstance(MaterialItem materialItem, String audioPath, String videoPath, int fromFlag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_material_item", materialItem);
        bundle.putString("audio_path", audioPath);
        bundle.putString("video_path", videoPath);
        bundle.putInt("from_flag", fromFlag);

        MaterialDubbingEditAdjustFragment fragment = new MaterialDubbingEditAdjustFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void submitFormData(HashMap<String, String> paramsMap) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_dubbing_edit_adjust_fragment;
    }
}
