// Stand-in for the YY video SDK (not served): the player behind a BaseVideoView, as its listeners see it.
package com.ycloud.svplayer;

public class MediaPlayer {
    public interface OnErrorListener {
        boolean onError(MediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer player);
    }

    public interface OnRenderStartListener {
        void onRenderStart(MediaPlayer player);
    }
}
