/*
 * Groups the state enums for a track's playback, preparation and download progress, together with
 * an empty Callback interface.
 */
package com.bi.minivideo.main.music.core;

public interface IMusicStoreClient {
    public interface Callback {



    }

    public enum PlayState {
        NORMAL,
        PLAY,
        STOP,

    }


    public enum PrepareState{
        NORMAL,
        Preparing,
        Prepared

    }

    public enum DownLoadState {
        NORMAL,
        DOWNLOADING,
        STOP,
        FINISH,
        ERROR

    }
}
