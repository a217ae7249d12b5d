// Stand-in for the YPlayer video player library (not served): what a player tells about its playback.
package com.video.yplayer.listener;

public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    /** state is the player's state when the click stopped it. */
    void onClickStop(String url, int state, Object... objects);

    void onClickResume(String url, Object... objects);
}
