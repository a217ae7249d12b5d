// Stand-in for the YPlayer video player library (not served): keeps the one player that plays at a time and the shared mute and mobile-data settings.
package com.video.yplayer;

public class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private YVideoPlayer current;
    private boolean needMute;
    private boolean mobilePlayAllowed;

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    /** Pauses the player that is playing, if any. */
    public static void pauseVideo() {
        YVideoPlayer player = INSTANCE.current;
        if (player != null) {
            player.onVideoPause();
        }
    }

    /** Makes the given player the one that plays, releasing the one before it. */
    void setCurrent(YVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    void clearCurrent(YVideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    public void release() {
        if (current != null) {
            current.release();
        }
    }

    public boolean isPlaying() {
        return current != null && current.currentState == YVideoPlayer.CURRENT_STATE_PLAYING;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getPlayPosition() {
        return current != null ? current.playPosition : -1;
    }

    public String getPlayTag() {
        return current != null ? current.playTag : "";
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public boolean isMobilePlayAllowed() {
        return mobilePlayAllowed;
    }

    public void setMobileNetPlayAllowed(boolean allowed) {
        this.mobilePlayAllowed = allowed;
    }

    /** The shared player as a media player: it plays when the current player view plays. */
    public class MediaPlayer {
        public boolean isPlaying() {
            return VideoPlayerManager.this.isPlaying();
        }

        public void stop() {
            release();
        }
    }
}
