package com.bi.minivideo.draft;

/**
 * A draft offered for resuming: its id and the stage it stopped at (16, 32 or 49).
 */
public class Draft {
    public long draftId;
    public int type;

    public Draft(long draftId, int type) {
        this.draftId = draftId;
        this.type = type;
    }
}
