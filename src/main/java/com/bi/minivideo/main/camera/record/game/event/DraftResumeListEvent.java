package com.bi.minivideo.main.camera.record.game.event;

import java.util.ArrayList;

import tv.athena.core.sly.SlyMessage;

/**
 * A resumed draft used these expressions (ids).
 */
public class DraftResumeListEvent implements SlyMessage {
    public final ArrayList<String> itemIds;

    public DraftResumeListEvent(ArrayList<String> itemIds) {
        this.itemIds = itemIds;
    }
}
