package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

import tv.athena.core.sly.SlyMessage;

/**
 * An expression package is downloaded and unpacked; info tells whether recording was under way.
 */
public class DownloadFinishEvent implements SlyMessage {
    public final GameItem gameItem;
    public final boolean info;

    public DownloadFinishEvent(GameItem gameItem, boolean info) {
        this.gameItem = gameItem;
        this.info = info;
    }
}
