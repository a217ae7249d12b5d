/*
 * Plays one source at a time. play releases any earlier MediaPlayer, builds a new one with this
 * object as its prepared, completion and error listener, and prepares it asynchronously.
 * onPrepared then starts it and reports that buffering has ended and play has started. The
 * prepared and paused flags describe the current player only, and isPlaying, isPaused, start,
 * pause and stop do nothing until that player is prepared. Callbacks from a player that has since
 * been replaced are ignored by comparing it with the current one.
 */
package com.yy.bimodule.music.service;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The music chooser's player: plays one url or file at a time with Android's MediaPlayer (prepared off the main
 * thread), can pause and start again, and tells its listener what happens to the track.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public interface PlayerListener {
        void onPlayStart(String url);

        void onPlayPause(String url);

        void onPlayStop(String url);

        void onBufferingChanged(String url, boolean bufferStart);

        void onPlayError(String url);

        void onPlayComplete(String url);
    }

    private final Context context;
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private String playUrl;
    /**
     * Kept so that each new player built in play gets the same setting, not only the current one.
     */
    private boolean looping;
    private boolean prepared;
    private boolean paused;

    public MusicPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /** Plays the url or file from its start, in place of what played before. */
    public void play(String url) throws Exception {
        // Releasing first means two players never sound together, and it resets prepared and
        // paused for the new track; any late callback from the released player then fails the
        // identity check in the handlers.
        releasePlayer();
        playUrl = url;
        paused = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // If this throws, play passes the exception on after the old player is gone and playUrl
        // already names the new source, with prepared still false.
        mediaPlayer.setDataSource(url);
        if (listener != null) {
            listener.onBufferingChanged(url, true);
        }
        // prepared stays false until onPrepared runs, so pause, stop and start are no-ops while
        // the source is still buffering.
        mediaPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        // Returns false while preparing, because MediaPlayer's own state is only queried once
        // prepared is true.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mediaPlayer != null && prepared && paused;
    }

    /** Starts again a paused track. */
    public void start() {
        if (isPaused()) {
            mediaPlayer.start();
            paused = false;
            if (listener != null) {
                listener.onPlayStart(playUrl);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            // paused is tracked here rather than read from MediaPlayer, so isPaused tells a user
            // pause apart from a stop or a finished track.
            paused = true;
            if (listener != null) {
                listener.onPlayPause(playUrl);
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            // After stop, paused is cleared so that start will not try to resume a stopped
            // MediaPlayer.
            paused = false;
            if (listener != null) {
                listener.onPlayStop(playUrl);
            }
        }
    }

    public void release() {
        releasePlayer();
        // Only release clears playUrl; releasePlayer keeps it because play sets a new one straight
        // after.
        playUrl = null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation is asynchronous, so a player replaced by a later play may still report here;
        // only the current one is started.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        mp.start();
        if (listener != null) {
            listener.onBufferingChanged(playUrl, false);
            listener.onPlayStart(playUrl);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.onPlayComplete(playUrl);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && listener != null) {
            listener.onPlayError(playUrl);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for this failure.
        return true;
    }
}
