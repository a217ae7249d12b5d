/*
 * Plays music for bound clients through one MusicPlayer and reports its state changes as EventBus
 * events. onBind creates the non-looping player once and registers the service as its listener,
 * and the binder stub forwards each client call to a service method. requestPlay toggles pause and
 * resume when the requested source matches the current one; otherwise it starts the new address,
 * checking the network first for http and https. stopPlayback releases and clears the player,
 * after which the control calls do nothing until a later onBind creates a new one.
 */
package com.yy.bimodule.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.yy.bimodule.music.IMusicPlayerService;
import com.yy.bimodule.music.MusicDownloadManager;
import com.yy.bimodule.music.R;
import com.yy.bimodule.music.event.MusicPauseEvent;
import com.yy.bimodule.music.event.MusicPrepareEvent;
import com.yy.bimodule.music.event.MusicStartEvent;
import com.yy.bimodule.music.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 封装的MusicPlayer 当前地址发生变化会通过事件机制分发{@link MusicPlayer.PlayerListener}
 * 调用方提供音乐地址 内部进行是否当前音乐地址播放等逻辑实现
 *
 */
public class MusicPlayerInnerService extends Service implements MusicPlayer.PlayerListener {
    private MusicPlayer player;
    /**
     * requestPlay goes through the same-source toggle and the network check, while playUrl
     * switches source directly with neither.
     */
    private Binder binder = new IMusicPlayerService.MusicPlayerStub() {
        @Override
        public void requestPlay(String playUrl) throws RemoteException {
            MusicPlayerInnerService.this.handlePlayRequest(playUrl);
        }

        @Override
        public void pausePlayback() {
            MusicPlayerInnerService.this.pausePlayback();
        }

        @Override
        public void resumePlayback() {
            MusicPlayerInnerService.this.resumePlayback();
        }

        @Override
        public void stopPlayback() {
            MusicPlayerInnerService.this.stopPlayback();
        }

        @Override
        public boolean isPlaying() {
            return MusicPlayerInnerService.this.isPlaying();
        }

        @Override
        public String getCurrentUrl() {
            return MusicPlayerInnerService.this.getCurrentUrl();
        }

        @Override
        public void playUrl(String playUrl) {
            MusicPlayerInnerService.this.playUrl(playUrl);
        }

    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The player is created only when none exists and is reused by later binds until
        // stopPlayback clears it.
        if (null == player) {
            player = new MusicPlayer(getApplicationContext());
            player.setLooping(false);
            player.setPlayerListener(this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    /**
     * 开始播放请求的音乐地址逻辑实现
     *
     * @param playUrl 播放地址
     */
    private void handlePlayRequest(String playUrl) {
        if (player == null) {
            return;
        }
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }

        // Asking for the loaded track toggles it: a playing track pauses, otherwise resumePlayback
        // runs, which acts only on a paused player.
        if (isSameSource(getCurrentUrl(), playUrl)) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        } else {
            // A remote address needs a connection, or a toast is shown and current playback is
            // left alone; any other address, such as a local path, is played directly.
            if (URLUtil.isHttpsUrl(playUrl) || URLUtil.isHttpUrl(playUrl)) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    playUrl(playUrl);
                } else {
                    Toast.makeText(this, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                playUrl(playUrl);
            }
        }
    }

    public void resumePlayback() {
        // Only a paused player is restarted; a stopped or idle player stays as it is.
        if (player == null || !player.isPaused()) {
            return;
        }
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pausePlayback() {
        if (player == null || !player.isPlaying()) {
            return;
        }
        try {
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放停止
     */
    public void stopPlayback() {
        if (player == null) {
            return;
        }
        // Stop and release failures are only printed; the player is cleared anyway, so later calls
        // see no player.
        try {
            player.stop();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 当前播放的地址
     */
    public String getCurrentUrl() {
        return player == null ? null : player.getPlayUrl();
    }

    /**
     * 设置播放地址
     *
     * @param playUrl 播放地址
     */
    public void playUrl(String playUrl) {
        if (null == player) {
            return;
        }

        try {
            // The current track is paused before the new address is loaded; any failure is printed
            // and swallowed.
            player.pause();
            player.play(playUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当两个播放地址是同一个播放源，进行对比
     *
     * @param c 当前地址
     * @param o 播放地址
     */
    private boolean isSameSource(String c, String o) {
        // When exactly one address is http or https, that one is mapped through
        // MusicDownloadManager.getLocalPath before comparing, so a remote URL matches the local
        // path it maps to; two remote or two local addresses are compared as given text.
        if (TextUtils.isEmpty(c) || TextUtils.isEmpty(o)) {
            return false;
        }
        boolean cH = false;
        boolean oH = false;
        if (URLUtil.isHttpsUrl(c) || URLUtil.isHttpUrl(c)) {
            cH = true;
        }
        if (URLUtil.isHttpsUrl(o) || URLUtil.isHttpUrl(o)) {
            oH = true;
        }
        if (cH ^ oH) {
            if (cH) {
                c = MusicDownloadManager.getLocalPath(c);
            }
            if (oH) {
                o = MusicDownloadManager.getLocalPath(o);
            }
            return TextUtils.equals(c, o);
        } else {
            return TextUtils.equals(c, o);
        }
    }

    @Override
    public void onPlayStart(String url) {
        // Start, pause, stop and complete all post the same MusicPauseEvent, so the event type
        // alone does not tell which of them happened.
        postSongChangeEvent(url);
    }

    @Override
    public void onPlayPause(String url) {
        postSongChangeEvent(url);
    }

    @Override
    public void onPlayStop(String url) {
        postSongChangeEvent(url);
    }

    @Override
    public void onBufferingChanged(String url, boolean bufferStart) {
        // Only the end of buffering is reported, as a MusicPrepareEvent.
        if (!bufferStart) {
            postPlayStateEvent(url);
        }
    }

    @Override
    public void onPlayError(String url) {
        // An error posts a MusicStartEvent carrying the address.
        postErrorEvent(url);
    }

    @Override
    public void onPlayComplete(String url) {
        postSongChangeEvent(url);
    }

    /**
     * 播放状态变化事件
     *
     * @param curPlayUrl 当前播放地址
     */
    private void postPlayStateEvent(String curPlayUrl) {
        // Events for an empty or null address are not posted, here and in the other post methods.
        if (!TextUtils.isEmpty(curPlayUrl)) {
            MusicPrepareEvent event = new MusicPrepareEvent(curPlayUrl);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 播放错误后事件
     *
     * @param curPlayUrl 播放地址
     */
    private void postErrorEvent(String curPlayUrl) {
        if (!TextUtils.isEmpty(curPlayUrl)) {
            MusicStartEvent event = new MusicStartEvent(curPlayUrl);
            EventBus.getDefault().post(event);
        }
    }


    /**
     * 播放地址变化发送事件
     *
     * @param curPlayUrl 当前播放地址
     */
    private void postSongChangeEvent(String curPlayUrl) {
        if (!TextUtils.isEmpty(curPlayUrl)) {
            MusicPauseEvent event = new MusicPauseEvent(curPlayUrl);
            EventBus.getDefault().post(event);
        }
    }

}
