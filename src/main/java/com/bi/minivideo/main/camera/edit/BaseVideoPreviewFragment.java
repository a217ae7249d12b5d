/*
 * Hosts a video preview made of a BaseVideoView and a cover ImageView on top of it, fed by the
 * video path, cover, background music and layout values passed in the fragment arguments. Callers
 * control playback through start, pause, resume and seekTo, and most other public methods pass
 * straight through to the video view, so they need onViewCreated to have run first. Each change of
 * play state goes through setPlayingState, which tells every registered MediaCallback and starts a
 * handler loop that reports position and duration every 30 ms while the playing flag stays true.
 * Player messages and render start are handled in the listeners set by loadVideo, which also hide
 * and show the cover.
 */
package com.bi.minivideo.main.camera.edit;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.IntPair;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.ycloud.api.common.BaseVideoView;
import com.ycloud.api.common.IBaseVideoScreenShot;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.util.LinkedList;
import java.util.List;

import tv.athena.klog.api.KLog;

public class BaseVideoPreviewFragment extends BaseFragment {
    private static final String TAG = "BaseVideoPreviewFragment";

    /**
     * Starts empty so loadVideo skips it, but onCreate overwrites it with the argument, which is
     * null when the key is absent.
     */
    private String videoPath = "";

    private ImageView coverView;

    private BaseVideoView videoView;

    private VideoFilter videoFilter;

    /**
     * Changed only through setPlayingState; progressRunnable stops rescheduling itself as soon as
     * this reads false.
     */
    private boolean playing;

    private List<MediaCallback> callbacks = new LinkedList<>();

    private FrameLayout container; // videoView的父容器

    private boolean loopPlay;

    private boolean rotateEnabled = true;


    /**
     * -1 means not set, and then onActivityCreated skips setLayoutMode; getCurrentVideoRect treats
     * 2 as a special case and loadCoverRotated fits the cover for 1.
     */
    private int layoutMode = -1;

    private String coverPath;

    /**
     * Set by onPause when playback was running so that onResume picks it up again, then cleared.
     */
    private boolean pausedWhilePlaying;

    /**
     * Drops by 90 per rotate() and wraps through the remainder, e.g. -270 - 90 = -360 becomes 0;
     * getRotateAngle reads the view's angle instead of this field.
     */
    private float rotateAngle = 0.0F;

    /**
     * Sends the current position and duration to every callback, then queues itself again 30 ms
     * later, so one chain keeps running until playing turns false.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                MLog.debug(TAG, "onProgress but not playing");
                return;
            }

            int currentPosition = videoView.getCurrentVideoPostion();
            int duration = videoView.getDuration();

            for (MediaCallback callback : callbacks) {
                callback.onProgress(currentPosition, duration);
            }
            getHandler().postDelayed(this, 30);
        }
    };


    private void startProgressUpdates() {
        // Removing any queued copy first keeps at most one polling chain alive however often this
        // is called.
        getHandler().removeCallbacks(progressRunnable);
        getHandler().postDelayed(progressRunnable, 30);
    }

    /**
     * Forwards to the video view and returns the int the view gives back.
     */
    public int addAudioFileToPlay(String path, long msStart, long msEnd, boolean isLoop, long targetTime) {
        return videoView.addAudioFileToPlay(path, msStart, msEnd, isLoop, targetTime);
    }


    public int addErasureAudioToPlay(int start) {
        return videoView.addErasureAudioToPlay(start);
    }


    public int addMagicAudioToPlay(int magicId, String[] audiopaths) {
        return videoView.addMagicAudioToPlay(magicId, audiopaths);
    }


    public int addEffectAudioToPlay(int effectId, String[] audiopaths) {
        return videoView.addEffectAudioToPlay(effectId, audiopaths);
    }


    /**
     * A null callback is ignored; adding the same callback twice makes it receive every event
     * twice.
     */
    public void addVideoListener(MediaCallback callback) {
        if (callback == null) {
            return;
        }

        boolean callbackEmpty = callbacks.isEmpty();
        callbacks.add(callback);
        // Polling is only kicked off for the first listener, because with earlier listeners a
        // chain is already queued or has ended because playback stopped.
        if (callbackEmpty) {
            startProgressUpdates();
        }
    }

    /****
     * 设置视频布局模式
     */
    public void setLayoutMode(int layoutMode) {
        MLog.info(TAG, "set layout mode " + layoutMode);
        this.layoutMode = layoutMode;
        // Needs the video view, so it cannot be called before onViewCreated.
        videoView.updateVideoLayout(layoutMode);
    }

    /**
     * 获取音频路径
     */
    public String getAudioFilePath() {
        return videoView.getAudioFilePath();
    }

    /**
     * Gives the on-screen bounds of the picture: in mode 2 the whole view shifted by its
     * translation, otherwise the view width with a height from the aspect ratio, centred
     * vertically. Example: a 1080x1920 view with a video rect of 1080x608 gives a ratio of about
     * 0.563, a height of 608 and a top offset of (1920 - 608) / 2 = 656.
     */
    public RectF getCurrentVideoRect() {
        RectF rect = null;

        if (layoutMode == 2) {
            float l = videoView.getLeft() + videoView.getTranslationX();
            float t = videoView.getTop() + videoView.getTranslationY();
            float r = l + videoView.getWidth();
            float b = t + videoView.getHeight();

            rect = new RectF(l, t, r, b);
        } else {
            RectF currentVideoRect = videoView.getCurrentVideoRect();
            float ratio = 1.0f;

            if (currentVideoRect != null) {
                ratio = currentVideoRect.height() / currentVideoRect.width();
            } else if (videoView.getVideoWidth() > 0) {
                // Multiplying by 1.0f forces float division, so 608 / 1080 does not truncate to 0.
                ratio = videoView.getVideoHeight() / (videoView.getVideoWidth() * 1.0f);
            }
            float height = videoView.getWidth() * ratio;

            float l = videoView.getLeft() + videoView.getTranslationX();
            float t = videoView.getTop() + videoView.getTranslationY() + (videoView.getHeight() - height) * 0.5f;
            float r = l + videoView.getWidth();
            float b = t + height;

            rect = new RectF(l, t, r, b);
        }
        KLog.debug(TAG, "getCurrentVideoRect : " + rect);
        return rect;
    }

    public int getDuration() {
        MLog.debug(TAG, "getDuration");
        return videoView.getDuration();
    }

    public VideoFilter getVideoFilter() {
        return videoFilter;
    }

    public VideoFilterWrapper getVideoFilterWrapper() {
        return videoView.getPlayerFilterSessionWrapper();
    }


    /**
     * 获取视频在容器中的大小
     */
    public Pair<IntPair, IntPair> getVideoSize() {
        // Reports the video view's layout params, which can be the negative MATCH_PARENT or
        // WRAP_CONTENT constants, with the container's measured width and laid-out height;
        // setVideoSize takes the same pair back.
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();

        IntPair videoSize = new IntPair(videoParams.width, videoParams.height);
        IntPair frameSize = new IntPair(container.getMeasuredWidth(), container.getHeight());

        MLog.debug(TAG, "getVideoSize [videoSize:%s, containerSize:%s]", videoSize.toString(), frameSize.toString());

        return new Pair<>(videoSize, frameSize);
    }

    public float getRotateAngle() {
        return videoView.getCurrentRotateAngle();
    }

    public boolean haveMicAudio() {
        return videoView.haveMicAudio();
    }


    public String getVideoPath() {
        return videoPath;
    }

    public boolean isPlaying() {
        return playing;
    }

    public BaseVideoView getVideoView() {
        return videoView;
    }

    /**
     * 清理监听器
     */
    public void clearListeners() {
        // Also cancels the queued progress update, since no listener is left to receive it.
        callbacks.clear();
        getHandler().removeCallbacks(progressRunnable);
    }

    public void rotate() {
        rotateAngle += -90;
        rotateAngle = rotateAngle % -360;
        videoView.startRotate();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When arguments exist, loadVideo runs here with the raw path and again below once the
        // filter and cover are set; each call registers the player listeners again.
        Bundle arguments = getArguments();
        int defaultColor = getResources().getColor(R.color.video_default_bg);
        if (arguments != null) {
            defaultColor = arguments.getInt("data_init_video_background", defaultColor);
            loadVideo(arguments.getString("data_init_video_path"));

            // Bundle.getFloat and getInt return 0 for missing keys, so absent music settings
            // arrive as zeros.
            VideoFilter filter = new VideoFilter(BasicConfig.getInstance().getAppContext());
            filter.setBackgroundMusic(
                    arguments.getString("data_init_music_path"),
                    arguments.getFloat("data_init_video_rate"),
                    arguments.getFloat("data_init_music_rate"),
                    arguments.getInt("data_init_music_start_time")
            );
            setVideoFilter(filter);
            loadCover(arguments.getString("data_init_cover_path"));
            videoPath = getArguments().getString("data_init_video_path");
            loadVideo(videoPath);

            float videoVolume = getArguments().getFloat("volume_video", -1f);
            // -1 is the not-given marker; the volume is applied only when the key holds some other
            // value.
            if (!Float.toString(-1f).equals(Float.toString(videoVolume))) {
                videoView.setVideoVolume(videoVolume);
            }
            // Overrides any mode set earlier, defaulting to 1 when the key is absent.
            layoutMode = arguments.getInt("data_init_music_layout_mode", 1);
            setAvSyncBehavior(arguments.getInt("DATA_INIT_VIDEO_BEHAVIOR"));

            // Playback starts from position 0 as soon as the arguments are applied.
            start();
        }

        if (layoutMode >= 0) {
            setLayoutMode(layoutMode);
        }
        videoView.setBackGroundColor(defaultColor);
        coverView.setBackgroundColor(defaultColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before the view exists, so the paths are cached here for onViewCreated
            // to load.
            coverPath = getArguments().getString("data_init_cover_path");
            videoPath = getArguments().getString("data_init_video_path");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of this layout must be a FrameLayout, because onViewCreated casts it to one.
        return inflater.inflate(R.layout.fragment_base_video_preview, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info(TAG, "onDestroy");
        callbacks.clear();
        if (progressRunnable != null) {
            getHandler().removeCallbacks(progressRunnable);
        }
        if (videoView != null) {
            // Stopping playback and clearing both listeners keeps player messages and render start
            // from reaching this fragment after it is destroyed.
            videoView.stopPlayback();
            videoView.setOnRenderStartListener(null);
            videoView.setMediaPlayerListener(null);
        }
        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
        // Clears every queued task on the handler, including the delayed cover hide posted on
        // render start.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.debug(TAG, "onPause");

        if (isPlaying()) {
            pausedWhilePlaying = true;
            pause();
        }

        // This also ends the progress chain; resume restarts it through setPlayingState.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedWhilePlaying) {
            resume();
            pausedWhilePlaying = false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rotate settings are applied only here, so setRotateEnabled must be called before the
        // view is created to have any effect.
        videoView = (BaseVideoView) view.findViewById(R.id.preview_video);

        if (rotateEnabled) {
            videoView.enableRotate(rotateEnabled);
            videoView.setRotateDirection(true);
        }

        coverView = (ImageView) view.findViewById(R.id.preview_cover);

        // The inflated root doubles as the container that setVideoSize resizes.
        container = (FrameLayout) view;
        if (coverPath != null) {
            loadCover(coverPath);
        }
        if (videoPath != null) {
            loadVideo(videoPath);
        }
    }

    /**
     * Notifies callbacks with onStopPlay; the polling chain ends on its next tick because playing
     * is false.
     */
    public void pause() {
        MLog.debug(TAG, "pause");
        videoView.pause();
        setPlayingState(false);
    }


    public void removeAudio(int audioId) {
        videoView.removeAudio(audioId);
    }

    /**
     * The polling chain is cancelled once the last listener is removed.
     */
    public void removeVideoListener(MediaCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty()) {
            getHandler().removeCallbacks(progressRunnable);
        }
    }

    /**
     * Continues from the current position, whereas start first seeks back to 0.
     */
    public void resume() {
        MLog.debug(TAG, "resume");
        videoView.start();
        setPlayingState(true);
    }

    public void seekTo(long postion) {
        MLog.debug(TAG, "seekTo [time:%d]", postion);
        // The long position is cast to int, so values beyond the int range wrap.
        videoView.seekTo((int) postion);
    }

    public void setAudioVolume(int audioId, float volume) {
        videoView.setAudioVolume(audioId, volume);
    }

    public void setLoopPlay(boolean isLoop) {
        MLog.debug(TAG, "setLoopPlay");
        // Only read when the player reports completion, to choose between restarting and stopping.
        loopPlay = isLoop;
    }


    public void setVideoFilter(VideoFilter videoFilter) {
        videoView.setVFilters(videoFilter);
        this.videoFilter = videoFilter;
    }


    /**
     * Takes the pair from getVideoSize: first is the video width and height, second is the
     * container width and height; nothing is applied before the view exists.
     */
    public void setVideoSize(Pair<IntPair, IntPair> videoSize) {
        if (videoSize == null) {
            return;
        }

        IntPair videoPair = videoSize.first;
        IntPair framePair = videoSize.second;

        MLog.debug(TAG, "setVideoSize [videoSize:%s, containerSize:%s]", videoPair.toString(), framePair.toString());

        if (container != null) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = framePair.getSecond();
            layoutParams.width = framePair.getFirst();

            container.setLayoutParams(layoutParams);

            // Lays the video out again with the stored layout mode and the new video size.
            videoView.updateVideoLayout(layoutMode, videoPair.getFirst(), videoPair.getSecond());
        }
    }

    public void start() {
        MLog.debug(TAG, "start");
        videoView.seekTo(0);
        videoView.start();
        setPlayingState(true);
    }


    public void startRepeatRender() {
        MLog.debug(TAG, "startRepeatRender");
        videoView.startRepeatRender();
    }


    public void stop() {
        // pause() has just set playing to false, so the cover is put back over the last frame.
        pause();
        if (!playing) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void stopPlayAudio(int effectId, int audioId) {
        videoView.stopPlayAudio(effectId, audioId);
    }

    public void stopRepeatRender() {
        MLog.debug(TAG, "stopRepeatRender");
        videoView.stopRepeatRender();
    }


    /**
     * Does nothing before the view is created.
     */
    public void takeScreenShot(final IBaseVideoScreenShot videoScreenShot, final float videoRect) {
        if (videoView != null) {
            videoView.takeScreenShot(videoScreenShot, videoRect);
        }
    }

    /**
     * The drawable must not be null, since its intrinsic size is read; the call is ignored while
     * coverView is still null.
     */
    public void setCoverDrawable(Drawable drawable) {
        if (coverView != null) {
            if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            coverView.setImageDrawable(drawable);
        }
    }


    public void loadCover(String cover) {
        // Loads the cover with no rotation.
        loadCoverRotated(cover, 0);
    }


    /**
     * An empty path is ignored; before the view exists the path is only stored, and onViewCreated
     * loads it later.
     */
    public void loadVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            MLog.warn(TAG, "videoPath is empty");
            return;
        }
        if (videoView == null) {
            // The view is not made yet: onViewCreated loads it.
            videoPath = path;
            return;
        }
        videoView.setVideoPath(path);
        videoPath = path;
        videoView.setMediaPlayerListener(msg -> {
            switch (msg.what) {
                case -1:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_ERROR");
                    break;
                case 1:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_BUFFERING_START");
                    break;
                case 2:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_BUFFERING_END");
                    break;
                case 5:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_BUFFERING_UPDATE");
                    break;
                case 4:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_COMPLETED");
                    // On completion with playback active, each callback first gets position equal
                    // to duration, then playback either restarts (loopPlay) or stops, which sends
                    // onStopPlay.
                    startProgressUpdates();
                    if (playing) {
                        for (MediaCallback callback : callbacks) {
                            long duration = videoView.getDuration();
                            callback.onProgress(duration, duration);
                        }
                        if (loopPlay) {
                            videoView.start();
                        } else {
                            setPlayingState(false);
                        }
                    }
                    break;
                case 7:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_PLAYING");
                    break;
                case 3:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_PREPARED");
                    // Lets callbacks know the media is ready, e.g. to read the duration.
                    for (MediaCallback callback : callbacks) {
                        callback.onPrepared();
                    }
                    break;
                case 6:
                    MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_SEEK_COMPLETED");
                    break;
                default:
                    break;
            }
        });
        videoView.setOnRenderStartListener(player -> {
            MLog.debug(TAG, "onRenderStart");
            // The cover is hidden 80 ms after rendering starts; onPause and onDestroy drop this
            // post if it is still queued.
            getHandler().postDelayed(() -> {
                coverView.setVisibility(View.INVISIBLE);
            }, 80);
            for (MediaCallback callback : callbacks) {
                callback.onRenderStart();
            }
        });
        // While not playing, the cover stays visible over the video view.
        if (!playing) {
            coverView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads the cover through Glide, using the default local image as both placeholder and error
     * image; layout mode 1 fits the whole picture, any other mode crops to fill. Disk and memory
     * caches are skipped, so the file is read again on every call, and Rotate turns the result by
     * the given degrees.
     */
    public void loadCoverRotated(String cover, int rotated) {
        ImageView tmp = coverView;
        if (tmp != null && !TextUtils.isEmpty(cover)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(tmp)
                    .load(cover)
                    .placeholder((R.drawable.bg_default_local));
            requestBuilder = requestBuilder.error((R.drawable.bg_default_local));
            if (layoutMode == 1) {
                requestBuilder = requestBuilder.fitCenter();
            } else {
                requestBuilder = requestBuilder.centerCrop();
            }
            requestBuilder
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(new Rotate(rotated))
                    .into(tmp);
        }
    }


    /**
     * Same as the other overload but captures the frame at the given position; does nothing before
     * the view exists.
     */
    public void takeScreenShot(final int currentPosition, final IBaseVideoScreenShot videoScreenShot, final float videoRect) {
        if (videoView != null) {
            videoView.takeScreenShotAtTime(currentPosition, videoScreenShot, videoRect);
        }
    }

    /**
     * 设置视频播放状态
     */
    private void setPlayingState(boolean playing) {
        // Every play-state change goes through here, so callbacks always hear onStartPlay or
        // onStopPlay, and only the playing side restarts polling.
        this.playing = playing;

        if (playing) {
            for (MediaCallback callback : callbacks) {
                callback.onStartPlay();
            }
            startProgressUpdates();
        } else {
            for (MediaCallback callback : callbacks) {
                callback.onStopPlay();
            }
        }
    }

    /**
     * Only read in onViewCreated.
     */
    public void setRotateEnabled(boolean rotateEnabled) {
        MLog.debug(TAG, "setRotateEnabled  %s", rotateEnabled);
        this.rotateEnabled = rotateEnabled;
    }

    public void setAvSyncBehavior(int video_behavior) {
        MLog.debug(TAG, "setAVSyncBehavior");
        videoView.setAVSyncBehavior(video_behavior);
    }

    public void restoreRotateAngle(int angle) {
        // Passes a saved angle to the view; the rotateAngle field is left unchanged.
        videoView.setLastRotateAngle(angle);
    }

    /**
     * Setting this to true makes the next onResume call resume().
     */
    public void setPausedWhilePlaying(boolean pausedWhilePlaying) {
        this.pausedWhilePlaying = pausedWhilePlaying;
    }
}
