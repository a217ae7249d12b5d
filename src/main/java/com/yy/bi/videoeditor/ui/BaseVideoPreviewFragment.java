/*
 * Hosts a video preview on a BaseVideoView with a cover image, a play button overlay and a start
 * tip, and passes editing calls (audio tracks, filters, layout, screenshots) straight to that
 * view. Playback state lives in the atomic playing flag. updatePlaying sets it, refreshes the
 * button and notifies every registered MediaCallback. A 30 ms main-handler loop reports progress
 * to the callbacks and, when looping with a positive loop duration, rewinds at that point. Views
 * are bound in onViewCreated, so player methods must run after it; onActivityCreated then loads
 * path, music, cover and layout from the arguments.
 */
package com.yy.bi.videoeditor.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ycloud.api.common.BaseVideoView;
import com.ycloud.api.common.IBaseVideoScreenShot;
import com.ycloud.api.process.IFaceMeshAvatarListener;
import com.ycloud.gpuimagefilter.filter.FilterSessionWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.ycloud.svplayer.MediaPlayer;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.callback.MediaCallback;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.Size;
import com.yy.bi.videoeditor.widget.VePlayButton;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.athena.klog.api.KLog;

public class BaseVideoPreviewFragment extends VEBaseFragment implements View.OnClickListener {

    /**
     * Shows the cover image; play paths hide it, and stop and setVideoPath show it again when not
     * playing.
     */
    ImageView coverView;
    private FrameLayout container;
    private VePlayButton playButton;
    private TextView startTipsView;
    private View operatorContainer;
    /**
     * Set only when onPause stops running playback, so onResume restarts only what it interrupted.
     */
    private boolean pausedByLifecycle;
    private VideoFilter videoFilter;
    /**
     * Player position at which the progress loop rewinds to 0 while looping; -1, or any value not
     * above 0, disables that rewind and leaves only the restart on completion.
     */
    private long loopDuration = -1;
    private boolean loopEnabled;
    /**
     * True after a tap paused playback. forceResume then skips one restart and clears it; resume
     * also clears it.
     */
    private boolean userPaused = false;
    /**
     * Listeners notified in registration order; whether this list is empty decides if the progress
     * loop is started or stopped.
     */
    private List<MediaCallback> mediaCallbacks = new LinkedList<>();
    private BaseVideoView videoView;
    /**
     * updatePlaying keeps the button and callbacks in step with this flag; the player-error branch
     * clears it directly without either.
     */
    private final AtomicBoolean playing = new AtomicBoolean(false);
    private boolean rotateEnabled = true;
    /**
     * False until the first tap; until then start and resume return without playing, and the start
     * tip shows while stopped.
     */
    private boolean touchStarted = false;

    /**
     * When true, updatePlayButton leaves the operator overlay untouched.
     */
    private boolean operatorHidden = false;

    public boolean haveMicAudio() {
        return videoView.haveMicAudio();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default background colour, also used when there are no arguments.
        int bgColor = 0xFF141414;
        Bundle data = getArguments();
        if (data != null) {
            bgColor = data.getInt("data_init_video_background", 0xFF141414);
            // The path is set before the filter and start so the player and its listeners are in
            // place; an empty path only logs.
            setVideoPath(data.getString("data_init_video_path"));
            // Missing float or int keys read as 0 from the Bundle, so absent rates and start time
            // become 0.
            VideoFilter filter = new VideoFilter(getContext());
            filter.setBackgroundMusic(
                    data.getString("data_init_music_path"),
                    data.getFloat("data_init_video_rate"),
                    data.getFloat("data_init_music_rate"),
                    data.getInt("data_init_music_start_time"));
            this.setVideoFilter(filter);
            loadCover(data.getString("data_init_cover_path"));
            // Layout mode falls back to 1 when absent; the AV sync behaviour has no explicit
            // default, so a missing key gives 0.
            setLayoutMode(data.getInt("data_init_music_layout_mode", 1));
            setAVSyncBehavior(data.getInt("DATA_INIT_VIDEO_BEHAVIOR"));
            // Plays only if touchStarted is already true; on a fresh fragment it returns at once
            // and the cover stays visible until a tap.
            start();
        }
        videoView.setBackGroundColor(bgColor);
        coverView.setBackgroundColor(bgColor);
        videoView.setOnClickListener(this);
        // Relays the face-mesh avatar render start to every registered callback.
        videoView.setFaceMeshAvatarCallBack(new IFaceMeshAvatarListener() {
            @Override
            public void onRenderStart() {
                for (MediaCallback callback : mediaCallbacks) {
                    callback.faceMeshAvatarLoaded();
                }
            }
        });
        coverView.setOnClickListener(this);
        operatorContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on the video, the cover and the overlay all toggle playback; the first tap also
        // unlocks start and resume.
        if (id == R.id.preview_video || id == R.id.preview_cover || id == R.id.operator_container) {
            touchStarted = true;
            // A tap while playing marks userPaused, so a later lifecycle resume does not restart
            // playback.
            if (isPlaying()) {
                userPaused = true;
                pause();
            } else {
                resume();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_editor_base_video_preview_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.i("BaseVideoPreviewFragment", "onDestroy");
        // Stops the progress loop before the player is torn down.
        if (progressRunnable != null) {
            getMainHandler().removeCallbacks(progressRunnable);
        }
        // Stops playback and detaches listeners so no player message or render callback reaches
        // the destroyed fragment.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnRenderStartListener(null);
            videoView.setMediaPlayerListener(null);
        }

        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
        // Passing null removes every pending callback and message on that handler, including
        // delayed reset and cover-clearing tasks.
        getMainHandler().removeCallbacksAndMessages(null);
    }


    @Override
    public void onPause() {
        super.onPause();
        KLog.i("BaseVideoPreviewFragment", "onPause");
        // Only playback that was running is recorded as lifecycle-paused; a user pause stays a
        // user pause.
        if (isPlaying()) {
            pausedByLifecycle = true;
            pause();
        }
        // This also clears the progress loop; updatePlaying(true) restarts it on the next play.
        getMainHandler().removeCallbacksAndMessages(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        KLog.i("BaseVideoPreviewFragment", "onResume");
        // Restarts only playback that onPause interrupted, then clears the flag.
        if (pausedByLifecycle) {
            forceResume();
            pausedByLifecycle = false;
        }
        // If playback is running while the cover is still shown, hides the cover and releases its
        // drawable.
        if (playing.get() && coverView.getVisibility() == View.VISIBLE) {
            coverView.setVisibility(View.INVISIBLE);
            coverView.setImageDrawable(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.preview_video);
        // Rotation is applied here because setRotateEnabled may run before the view exists; when
        // the flag is false, enableRotate is not called here.
        if (rotateEnabled) {
            videoView.enableRotate(rotateEnabled);
            videoView.setRotateDirection(true);
        }
        coverView = view.findViewById(R.id.preview_cover);
        container = (FrameLayout) view;
        operatorContainer = view.findViewById(R.id.operator_container);
        playButton = view.findViewById(R.id.start);
        startTipsView = view.findViewById(R.id.start_tips);
    }

    public int getDuration() {
        KLog.i("BaseVideoPreviewFragment", "getDuration");
        return videoView.getDuration();
    }

    public VideoFilter getVideoFilter() {
        return videoFilter;
    }

    public FilterSessionWrapper getVideoFilterWrapper() {
        return videoView.getPlayerFilterSessionWrapper();
    }

    public RectF getCurrentVideoRect() {
        return videoView.getCurrentVideoRect();
    }

    public void disableMagicAudioCache() {
        videoView.disableMagicAudioCache();
    }

    /**
     * 获取预览内容所在的宽高
     */
    public Pair<Size, Size> getVideoSize() {
        // The video size comes from layout params, which can hold the MATCH_PARENT or WRAP_CONTENT
        // constants instead of pixels. The container size uses the measured width and the laid-out
        // height. setVideoSize takes the same pair back.
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        Size videoSize = new Size(layoutParams.width, layoutParams.height);
        Size containerSize = new Size(container.getMeasuredWidth(), container.getHeight());
        KLog.i("BaseVideoPreviewFragment", "getVideoSize videoSize: " + videoSize.toString() + ", containerSize:" + containerSize.toString());
        return new Pair<>(videoSize, containerSize);
    }

    public void forceResume() {
        KLog.i("BaseVideoPreviewFragment", "forceResume");
        // Plays unless the user paused; either way userPaused is then reset, so a second call
        // plays. If start throws, the trace is printed and neither flag changes.
        try {
            if (!userPaused) {
                videoView.start();
                updatePlaying(true);
            }
            userPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike start, ignores touchStarted: hides the cover, rewinds to 0 and plays.
     */
    public void forceStart() {
        KLog.i("BaseVideoPreviewFragment", "forceStart");
        coverView.setVisibility(View.INVISIBLE);
        videoView.seekTo(0);
        videoView.start();
        updatePlaying(true);
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public BaseVideoView getVideoView() {
        return videoView;
    }

    public void showCover() {
        this.coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the player only; the playing flag, the button and the callbacks keep their state.
     */
    public void pausePlayer() {
        this.videoView.pause();
    }

    /**
     * Goes through updatePlaying so the button shows stopped and callbacks get onStopPlay.
     */
    public void pause() {
        KLog.i("BaseVideoPreviewFragment", "pause");
        videoView.pause();
        updatePlaying(false);
    }


    public void removeAudio(int volumeIndex) {
        videoView.removeAudio(volumeIndex);
    }

    public void addVideoListener(MediaCallback mediaCallback) {
        if (mediaCallback == null) {
            return;
        }
        // The loop starts only for the first listener; later listeners join the loop that is
        // already running.
        boolean showProgress = mediaCallbacks.isEmpty();
        mediaCallbacks.add(mediaCallback);
        if (showProgress) {
            startProgressTimer();
        }
    }

    public int addEffectAudioToPlay(int duration, String[] dataSource) {
        return videoView.addEffectAudioToPlay(duration, dataSource);
    }

    public int addMagicAudioToPlay(int duration, String[] dataSource) {
        return videoView.addMagicAudioToPlay(duration, dataSource);
    }

    public int addErasureAudioToPlay(int duration) {
        return videoView.addErasureAudioToPlay(duration);
    }

    public String getAudioFilePath() {
        return videoView.getAudioFilePath();
    }


    public void removeVideoListener(MediaCallback mediaCallback) {
        mediaCallbacks.remove(mediaCallback);
        // With no listeners left, the progress loop stops, though updatePlaying(true) still
        // restarts it.
        if (mediaCallbacks.isEmpty()) {
            getMainHandler().removeCallbacks(progressRunnable);
        }
    }


    public void resume() {
        // Does nothing before the first tap. If start throws, the trace is printed and playing
        // stays unchanged.
        if (!touchStarted) {
            return;
        }
        coverView.setVisibility(View.INVISIBLE);
        KLog.i("BaseVideoPreviewFragment", "resume");
        try {
            videoView.start();
            userPaused = false;
            updatePlaying(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seekTo(long time) {
        KLog.i("BaseVideoPreviewFragment", "seekTo time:" + time);
        // The player takes an int, so the long is cast and values beyond int range wrap.
        videoView.seekTo((int) time);
    }

    public void setAudioVolume(int volumeIndex, float volume) {
        videoView.setAudioVolume(volumeIndex, volume);
    }


    /**
     * Read by progressRunnable; it takes effect only while loop play is enabled and the value is
     * above 0.
     */
    public void setLoopDuration(long duration) {
        KLog.i("BaseVideoPreviewFragment", "setLoopDuration duration:" + duration);
        this.loopDuration = duration;
    }

    public void setLoopPlay(boolean loop) {
        KLog.i("BaseVideoPreviewFragment", "setLoopPlay loop:" + loop);
        this.loopEnabled = loop;
    }

    public void setVideoFilter(VideoFilter filter) {
        // The filter is handed to the view before it is stored, so getVideoFilter returns what the
        // view uses.
        videoView.setVFilters(filter);
        this.videoFilter = filter;
    }

    public void setVideoSize(Pair<Size, Size> size) {
        if (size == null) {
            return;
        }
        Size videoSize = size.first;
        Size containerSize = size.second;
        KLog.i("BaseVideoPreviewFragment", "setVideoSize videoSize: " + videoSize.toString() + ", containerSize:" + containerSize.toString());
        // The container params are overwritten with the container size, then the video is laid out
        // at the video size; without a bound container neither step happens.
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = containerSize.getHeight();
            params.width = containerSize.getWidth();
            container.setLayoutParams(params);
            videoView.updateVideoLayout(1, videoSize.getWidth(), videoSize.getHeight());
        }
    }


    /**
     * Restarts from 0, unlike resume, which continues from the current position; both return early
     * before the first tap.
     */
    public void start() {
        if (!touchStarted) {
            return;
        }
        coverView.setVisibility(View.INVISIBLE);
        KLog.i("BaseVideoPreviewFragment", "start");
        videoView.seekTo(0);
        videoView.start();
        updatePlaying(true);
    }

    public void startRepeatRender() {
        KLog.i("BaseVideoPreviewFragment", "startRepeatRender");
        videoView.startRepeatRender();
    }

    public void stop() {
        KLog.i("BaseVideoPreviewFragment", "stop");
        // pause clears playing, so the check then shows the cover again.
        pause();
        if (!playing.get()) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void stopPlayAudio(int duration, int startIndex) {
        videoView.stopPlayAudio(duration, startIndex);
    }

    public void stopRepeatRender() {
        KLog.i("BaseVideoPreviewFragment", "stopRepeatRender");
        videoView.stopRepeatRender();
    }

    /**
     * Runs on the main handler every 30 ms. When not playing it returns without re-posting, which
     * ends the loop until startProgressTimer runs again. Progress is reported before the loop
     * check. For example, with loopDuration 3000 and a tick at 3010, callbacks receive 3010 and
     * the player then rewinds to 0.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                KLog.i("BaseVideoPreviewFragment", "onProgress but not playing");
                return;
            }
            int curTime = videoView.getCurrentVideoPostion();
            int duration = videoView.getDuration();
            for (MediaCallback callback : mediaCallbacks) {
                callback.onProgress(curTime, duration);
            }
            if (loopEnabled && loopDuration > 0) {
                if (curTime >= loopDuration) {
                    videoView.pause();
                    videoView.seekTo(0);
                    videoView.start();
                }
            }
            getMainHandler().postDelayed(this, 30);
        }
    };

    private void startProgressTimer() {
        // Removing first keeps a single pending copy, so repeated starts never run parallel loops.
        getMainHandler().removeCallbacks(progressRunnable);
        getMainHandler().postDelayed(progressRunnable, 30);
    }

    final void updatePlaying(boolean play) {
        // The flag is set before notifying so callbacks that call isPlaying see the new state;
        // only starting play restarts the progress loop.
        playing.set(play);
        updatePlayButton(play);
        if (play) {
            for (MediaCallback callback : mediaCallbacks) {
                callback.onStartPlay();
            }
            startProgressTimer();
        } else {
            for (MediaCallback callback : mediaCallbacks) {
                callback.onStopPlay();
            }
        }
    }

    private void updatePlayButton(boolean play) {
        if (play) {
            playButton.setPlayingState();
            if (!operatorHidden) {
                operatorContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            playButton.setStoppedState();
            if (!operatorHidden) {
                operatorContainer.setVisibility(View.VISIBLE);
                // The start tip shows only while stopped and before any tap.
                if (touchStarted) {
                    startTipsView.setVisibility(View.INVISIBLE);
                } else {
                    startTipsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            KLog.e("BaseVideoPreviewFragment", "setVideoPath videoPath is empty", "");
            return;
        }
        // Looks for a face model beside the video: for example, /a/b/clip.mp4 gives
        // /a/b/model/of_face. It is passed on only if that path exists.
        File modelFile = new File(new File(path).getParent() + File.separator + "model" + File.separator + "of_face");
        if (modelFile.exists()) {
            videoView.setOFModelPath(modelFile.getPath());
        }
        videoView.setVideoPath(path);
        // Player messages arrive as codes; each branch is identified by its log text.
        videoView.setMediaPlayerListener(msg -> {
            switch (msg.what) {
                case 1:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_BUFFERING_START");
                    break;
                case 2:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_BUFFERING_END");
                    break;
                case 5:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_BUFFERING_UPDATE");
                    break;
                case 3:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_PREPARED");
                    for (MediaCallback callback : mediaCallbacks) {
                        callback.onPrepared();
                    }
                    break;
                case 7:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_PLAYING");
                    break;
                case 6:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_SEEK_COMPLETED");
                    break;
                // On error the flag is cleared without updatePlaying, so the button and callbacks
                // are not told; a reset task is posted to the main handler.
                case -1:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_ERROR");
                    if (playing.get()) {
                        playing.set(false);
                    }
                    getMainHandler().post(new ResetPreviewTask(BaseVideoPreviewFragment.this));
                    break;
                // Restarts the progress loop. If still playing, loop play starts the player again;
                // otherwise play state is turned off through updatePlaying.
                case 4:
                    KLog.i("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_COMPLETED");
                    startProgressTimer();
                    if (playing.get()) {
                        if (loopEnabled) {
                            videoView.start();
                        } else {
                            updatePlaying(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        });
        videoView.setOnRenderStartListener((player -> {
            KLog.i("BaseVideoPreviewFragment", "onRenderStart");
            // The cover-clearing task is delayed by 80 ms, while callbacks are notified at once.
            getMainHandler().postDelayed(new ClearPreviewImageTask(BaseVideoPreviewFragment.this), 80);
            for (MediaCallback callback : mediaCallbacks) {
                callback.onRenderStart();
            }
        }));
        // A newly set path shows the cover while not playing.
        if (!playing.get()) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void setLayoutMode(int layoutMode) {
        videoView.setLayoutMode(layoutMode);
    }

    public int addAudioFileToPlay(String file, long start, long duration, boolean loop, long mark) {
        return videoView.addAudioFileToPlay(file, start, duration, loop, mark);
    }

    public void removeAudio(int type, boolean isSA) {
        videoView.removeAudio(type, isSA);
    }

    public void loadCover(String coverPath) {
        // Null or blank paths are skipped. Glide shows a placeholder while loading, and an
        // exception from the request is reported to the report service instead of thrown.
        if (coverPath != null && !coverPath.trim().isEmpty()) {
            try {
                //渲染一张封面
                Glide.with(BaseVideoPreviewFragment.this)
                        .load(coverPath)
                        .placeholder(R.drawable.video_editor_bg_default_cover)
                        .fitCenter()
                        .into(coverView);

            } catch (Exception e) {
                VeServices.getInstance().getReportSrv().logException(e);
            }
        }
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        KLog.i("BaseVideoPreviewFragment", "setRotateEnabled:" + rotateEnabled);
        // The stored flag is applied in onViewCreated if the view is not yet bound.
        this.rotateEnabled = rotateEnabled;
        if (videoView != null) {
            videoView.enableRotate(this.rotateEnabled);
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        // Skipped before the view is bound; the bitmap must be non-null because its size is read.
        if (coverView != null) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            coverView.setImageBitmap(bitmap);
        }
    }

    public void setVideoBackground(int color) {
        videoView.setBackGroundColor(color);
        coverView.setBackgroundColor(color);
    }

    public void takeScreenShot(IBaseVideoScreenShot callback) {
        videoView.takeScreenShot(callback);
    }

    public void setOperatorHidden(boolean hidden) {
        // Hiding sets GONE at once; clearing the flag does not restore the overlay until the next
        // play-state change.
        operatorHidden = hidden;
        if (hidden) {
            operatorContainer.setVisibility(View.GONE);
        }
    }

    public void setAVSyncBehavior(int behavior) {
        KLog.i("BaseVideoPreviewFragment", "setAVSyncBehavior");
        videoView.setAVSyncBehavior(behavior);
    }

    public void setAudioFrequencyEnabled(boolean enabled) {
        if (videoView != null) {
            videoView.enableAudioFrequencyCalculate(enabled);
        }
    }

    public int getAudioFrequencyData(float[] data, int type) {
        // Returns Integer.MIN_VALUE when no view is bound, otherwise the view's result.
        if (videoView != null) {
            return videoView.audioFrequencyData(data, type);
        }
        return Integer.MIN_VALUE;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener errorListener) {
        if (videoView != null) {
            videoView.setOnErrorListener(errorListener);
        }
    }
}
