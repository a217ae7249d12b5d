package com.yy.bimodule.music.base.mvp;

import com.yy.bimodule.music.MusicEventDispatcher;

/**
 * Ends the chooser's session when its screen closes: its events are no longer reported under its key.
 */
public class MusicActivityTracker {

    public static void release() {
        MusicEventDispatcher.getInstance().setKey(null);
    }
}
