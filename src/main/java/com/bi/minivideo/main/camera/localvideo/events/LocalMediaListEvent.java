/*
 * Sly message reporting the outcome of a local media listing: a list of LocalMediaInfo plus a
 * success flag, both set at construction. The list reference is stored as passed and returned as
 * is.
 */
package com.bi.minivideo.main.camera.localvideo.events;

import com.bi.minivideo.camera.LocalMediaInfo;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

public final class LocalMediaListEvent implements SlyMessage {

    private List<LocalMediaInfo> mediaList;
    private final boolean success;

    public LocalMediaListEvent(List<LocalMediaInfo> mediaList, boolean success) {
        this.success = success;
        this.mediaList = mediaList;
    }

    public boolean getSuccess() {
        return success;
    }

    public List<LocalMediaInfo> getMediaList() {
        return this.mediaList;
    }
}
