package com.duowan.bi.tool;

import com.video.yplayer.listener.StandardVideoAllCallBack;

/**
 * A player callback that ignores every event, to extend with just the events wanted.
 */
public class EmptyVideoCallback implements StandardVideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, int state, Object... objects) {
    }

    @Override
    public void onClickResume(String url, Object... objects) {
    }
}
