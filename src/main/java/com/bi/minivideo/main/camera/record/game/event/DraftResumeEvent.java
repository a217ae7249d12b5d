/*
 * A message holding one expression item from a resumed draft; the reference is final and set once,
 * in the constructor.
 */
package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

import tv.athena.core.sly.SlyMessage;

/**
 * A resumed draft used this expression.
 */
public class DraftResumeEvent implements SlyMessage {
    public final GameItem gameItem;

    public DraftResumeEvent(GameItem gameItem) {
        this.gameItem = gameItem;
    }
}
