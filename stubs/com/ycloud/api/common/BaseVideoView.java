// Stand-in for the YY video SDK (not served): a player view that decodes and draws nothing. It keeps the video, audio tracks, filters and layout the callers set, and plays on a clock: prepared after setVideoPath, playing on start, completed when the clock passes the video's duration (read from the file where the platform can, else from a placeholder video's movie header as MediaProbe reads it; unknown durations never complete).
package com.ycloud.api.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ycloud.api.process.IFaceMeshAvatarListener;
import com.ycloud.api.process.MediaProbe;
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;
import com.ycloud.mediaprocess.VideoFilter;
import com.ycloud.svplayer.MediaPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseVideoView extends FrameLayout {
    public static final int MSG_PLAY_ERROR = -1;
    public static final int MSG_PLAY_PREPARED = 3;
    public static final int MSG_PLAY_COMPLETED = 4;
    public static final int MSG_PLAY_SEEK_COMPLETED = 6;
    public static final int MSG_PLAY_PLAYING = 7;

    public interface MediaPlayerListener {
        void notify(Message msg);
    }

    private final MediaPlayer player = new MediaPlayer();
    private final PlayerFilterSessionWrapper filterSession = new PlayerFilterSessionWrapper();
    private final Map<Integer, String> audioTracks = new LinkedHashMap<>();
    private final Map<Integer, Float> audioVolumes = new LinkedHashMap<>();
    private final Runnable completion = this::complete;
    private MediaPlayerListener mediaPlayerListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnRenderStartListener renderStartListener;
    private VideoFilter videoFilter;
    private String videoPath;
    private String audioFilePath;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int position;
    private long playStartedAt = -1;
    private int nextAudioId = 1;
    private int layoutMode;
    private boolean rotateEnabled;
    private float videoVolume = 1f;
    private float lastRotateAngle;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void send(int what) {
        if (mediaPlayerListener != null) {
            Message msg = Message.obtain();
            msg.what = what;
            mediaPlayerListener.notify(msg);
        }
    }

    public void setVideoPath(String path) {
        stopPlayback();
        videoPath = path;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        if (path == null || !new java.io.File(path).isFile()) {
            post(() -> {
                send(MSG_PLAY_ERROR);
                if (errorListener != null) {
                    errorListener.onError(player, MSG_PLAY_ERROR, 0);
                }
            });
            return;
        }
        readMetadata(path);
        post(() -> {
            send(MSG_PLAY_PREPARED);
            if (preparedListener != null) {
                preparedListener.onPrepared(player);
            }
        });
    }

    private void readMetadata(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // the platform cannot read this file: its facts stay unknown (0)
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        if (duration == 0) {
            duration = (int) Math.round(MediaProbe.getMediaInfo(path, false).duration * 1000);
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void start() {
        if (videoPath == null || isPlaying()) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playStartedAt = SystemClock.uptimeMillis();
        send(MSG_PLAY_PLAYING);
        if (renderStartListener != null) {
            post(() -> {
                if (renderStartListener != null) {
                    renderStartListener.onRenderStart(player);
                }
            });
        }
        if (duration > 0) {
            postDelayed(completion, duration - position);
        }
    }

    private boolean isPlaying() {
        return playStartedAt >= 0;
    }

    private void complete() {
        position = duration;
        playStartedAt = -1;
        send(MSG_PLAY_COMPLETED);
    }

    public void pause() {
        position = getCurrentPosition();
        playStartedAt = -1;
        removeCallbacks(completion);
    }

    public void stopPlayback() {
        pause();
        position = 0;
    }

    public void seekTo(int positionMs) {
        boolean playing = isPlaying();
        pause();
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        send(MSG_PLAY_SEEK_COMPLETED);
        if (playing) {
            start();
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        if (!isPlaying()) {
            return position;
        }
        int now = position + (int) (SystemClock.uptimeMillis() - playStartedAt);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public int getCurrentVideoPostion() {
        return getCurrentPosition();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * The rectangle is always the whole view, since layoutMode and the video's size are not used.
     * The SDK's view reports the area the video is actually drawn in.
     */
    public RectF getCurrentVideoRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.mediaPlayerListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnRenderStartListener(MediaPlayer.OnRenderStartListener listener) {
        this.renderStartListener = listener;
    }

    public void setFaceMeshAvatarCallBack(IFaceMeshAvatarListener listener) {
    }

    public void setMediaInfoRequireListener(com.ycloud.api.videorecord.IMediaInfoRequireListener listener) {
    }

    /**
     * The speed is ignored, so the clock always runs at normal speed and completion comes after
     * the full duration. The SDK's view plays at the given rate.
     */
    public void setPlaybackSpeed(float speed) {
    }

    public void setBackgroundMusicVolume(float volume) {
    }

    /** Draws the current frame again; nothing is drawn here. */
    public void renderLastFrame() {
    }

    public void setAVSyncBehavior(int behavior) {
    }

    public void startRepeatRender() {
    }

    public void stopRepeatRender() {
    }

    /**
     * The filter is only kept, and no frame passes through it here. The SDK's view draws its
     * frames through the set filters.
     */
    public void setVFilters(VideoFilter filter) {
        this.videoFilter = filter;
    }

    public PlayerFilterSessionWrapper getPlayerFilterSessionWrapper() {
        return filterSession;
    }

    public void setOFModelPath(String path) {
    }

    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void updateVideoLayout(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void updateVideoLayout(int layoutMode, int width, int height) {
        this.layoutMode = layoutMode;
    }

    public void enableRotate(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    public void setRotateDirection(boolean clockwise) {
    }

    public void startRotate() {
    }

    public float getCurrentRotateAngle() {
        return lastRotateAngle;
    }

    public void setLastRotateAngle(float angle) {
        this.lastRotateAngle = angle;
    }

    /** Whether the platform's decoders can switch resolution mid-stream; this view decodes nothing. */
    public boolean supportAdaptivePlayback(String path) {
        return false;
    }

    // ---- audio tracks: kept by id, not mixed ----

    private int addTrack(String description) {
        int id = nextAudioId++;
        audioTracks.put(id, description);
        return id;
    }

    /**
     * Start, length, loop and render time are ignored and no sound plays. The track only gets an
     * id, and its path becomes what getAudioFilePath returns. The SDK plays the file over the
     * given span.
     */
    public int addAudioFileToPlay(String path, long startMs, long lengthMs, boolean loop, long startRenderTimeMs) {
        audioFilePath = path;
        return addTrack(path);
    }

    public int addErasureAudioToPlay(int startMs) {
        return addTrack("erasure");
    }

    public int addMagicAudioToPlay(int id, String[] paths) {
        return addTrack(paths != null && paths.length > 0 ? paths[0] : "magic");
    }

    public int addEffectAudioToPlay(int id, String[] paths) {
        return addTrack(paths != null && paths.length > 0 ? paths[0] : "effect");
    }

    public void removeAudio(int audioId) {
        audioTracks.remove(audioId);
        audioVolumes.remove(audioId);
    }

    public void removeAudio(int audioId, boolean stopAll) {
        removeAudio(audioId);
    }

    /**
     * The volume is stored but changes nothing, as no track is heard here. The SDK sets that
     * track's loudness.
     */
    public void setAudioVolume(int audioId, float volume) {
        audioVolumes.put(audioId, volume);
    }

    public void setVideoVolume(float volume) {
        this.videoVolume = volume;
    }

    public void stopPlayAudio(int audioId, int positionMs) {
    }

    public boolean haveMicAudio() {
        return false;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void disableMagicAudioCache() {
    }

    public void enableAudioFrequencyCalculate(boolean enabled) {
    }

    /** Frequency data of the playing audio; none is played here, so the buffer is left as it is and no values are given. */
    public int audioFrequencyData(float[] data, int type) {
        return 0;
    }

    // ---- screenshots: a plain black frame of the video's (or the view's) size ----

    public void takeScreenShot(IBaseVideoScreenShot callback) {
        takeScreenShotAtTime(getCurrentPosition(), callback, 1f);
    }

    public void takeScreenShot(IBaseVideoScreenShot callback, float scale) {
        takeScreenShotAtTime(getCurrentPosition(), callback, scale);
    }

    /**
     * positionMs is ignored and the frame is always black. Only the size follows the video (or the
     * view) times scale, so a 1280 by 720 video at 0.5 gives 640 by 360. The SDK returns the
     * video's frame at that time.
     */
    public void takeScreenShotAtTime(int positionMs, IBaseVideoScreenShot callback, float scale) {
        int width = Math.max(1, (int) ((videoWidth > 0 ? videoWidth : getWidth()) * scale));
        int height = Math.max(1, (int) ((videoHeight > 0 ? videoHeight : getHeight()) * scale));
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        if (callback != null) {
            post(() -> callback.videoScreenShot(frame));
        }
    }
}
