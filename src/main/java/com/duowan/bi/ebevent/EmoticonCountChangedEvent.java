package com.duowan.bi.ebevent;

/**
 * Images were removed from the open emoticon package; count is how many.
 */
public class EmoticonCountChangedEvent {
    public final int count;

    public EmoticonCountChangedEvent(int count) {
        this.count = count;
    }
}
