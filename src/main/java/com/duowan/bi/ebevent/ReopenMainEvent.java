package com.duowan.bi.ebevent;

/**
 * Asks the main screen to come to the front.
 */
public class ReopenMainEvent {
    public final String from;

    public ReopenMainEvent(String from) {
        this.from = from;
    }
}
