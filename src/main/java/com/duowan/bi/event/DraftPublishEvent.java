/*
 * An event holding one Draft reference, set once by the constructor.
 */
package com.duowan.bi.event;

import com.duowan.bi.wup.ZB.Draft;

public class DraftPublishEvent {
    public final Draft draft;

    public DraftPublishEvent(Draft draft) {
        this.draft = draft;
    }
}
