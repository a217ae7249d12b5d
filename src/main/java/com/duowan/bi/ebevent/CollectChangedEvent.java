package com.duowan.bi.ebevent;

/**
 * Posted when the user's collected emoticon packages changed.
 */
public class CollectChangedEvent {
    public final int type;

    public CollectChangedEvent(int type) {
        this.type = type;
    }
}
