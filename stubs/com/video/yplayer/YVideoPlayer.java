// Stand-in for the YPlayer video player library (not served): a player view that decodes nothing; it keeps the video it is given and walks through the states a player goes through (preparing, playing, paused), telling its callback.
package com.video.yplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.video.yplayer.listener.IFullScreen;
import com.video.yplayer.listener.StandardVideoAllCallBack;

import java.io.File;

public abstract class YVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static YVideoPlayer fullScreenPlayer;

    public int currentState = CURRENT_STATE_NORMAL;
    protected String url;
    protected boolean cache;
    protected Object[] objects;
    protected boolean looping;
    protected StandardVideoAllCallBack callBack;
    int playPosition = -1;
    String playTag = "";

    public YVideoPlayer(Context context) {
        super(context);
    }

    public YVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void releaseAllVideos() {
        VideoPlayerManager.getInstance().release();
    }

    /** Leaves full screen if a player is in it; true when it was. */
    public static boolean backFromFullScreen(Context context) {
        if (fullScreenPlayer == null) {
            return false;
        }
        fullScreenPlayer = null;
        showViewsOnFullScreen(context, View.VISIBLE);
        return true;
    }

    private static void showViewsOnFullScreen(Context context, int visibility) {
        if (context instanceof IFullScreen) {
            View[] views = ((IFullScreen) context).getViewsOnFullScreen();
            if (views != null) {
                for (View view : views) {
                    if (view != null) {
                        view.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Only the views the activity names are hidden, and actionBar and statusBar are ignored. This
     * stub neither moves nor enlarges the player, whereas the library shows the video in a
     * full-screen window.
     */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        fullScreenPlayer = this;
        showViewsOnFullScreen(context instanceof Activity ? context : getContext(), View.GONE);
    }

    public boolean setUp(String url, boolean cache, File cachePath, Object... objects) {
        this.url = url;
        this.cache = cache;
        this.objects = objects;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public boolean setUp(String url, boolean cache) {
        return setUp(url, cache, null);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /** Starts the video: it is prepared on the next turn of the main loop and then plays. A local file that is not there is an error. */
    public void startPlay() {
        if (url == null || (!url.contains("://") && !new File(url).exists())) {
            setState(CURRENT_STATE_ERROR);
            return;
        }
        VideoPlayerManager.getInstance().setCurrent(this);
        setState(CURRENT_STATE_PREPARING);
        // Nothing is loaded before the state turns to playing and onPrepared fires. The library's
        // player reports prepared only once its media player has opened the source.
        post(() -> {
            if (currentState == CURRENT_STATE_PREPARING) {
                setState(CURRENT_STATE_PLAYING);
                if (callBack != null) {
                    callBack.onPrepared(url, objects);
                }
            }
        });
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PREPARING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (currentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        VideoPlayerManager.getInstance().clearCurrent(this);
        if (fullScreenPlayer == this) {
            fullScreenPlayer = null;
        }
        setState(CURRENT_STATE_NORMAL);
    }

    /** Sets the state; subclasses update their controls. */
    protected void setState(int state) {
        currentState = state;
    }
}
