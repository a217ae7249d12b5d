package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A game's guide was shown (true) or closed (false).
 */
public class GuideShowEvent implements SlyMessage {
    public final boolean isShow;

    public GuideShowEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
