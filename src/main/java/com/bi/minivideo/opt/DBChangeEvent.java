package com.bi.minivideo.opt;

import tv.athena.core.sly.SlyMessage;

/**
 * A draft was stored again under a new id: holders of the old id follow it to the new one.
 */
public class DBChangeEvent implements SlyMessage {
    public final LocalVideo oldDraft;
    public final LocalVideo newDraft;

    public DBChangeEvent(LocalVideo oldDraft, LocalVideo newDraft) {
        this.oldDraft = oldDraft;
        this.newDraft = newDraft;
    }
}
