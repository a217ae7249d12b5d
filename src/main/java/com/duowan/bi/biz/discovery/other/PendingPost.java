package com.duowan.bi.biz.discovery.other;

import com.duowan.bi.ebevent.CommunityRefreshEvent;

/**
 * A moment posted while no community list was showing. The list that opens next puts it at its
 * head, then clears it.
 */
public final class PendingPost {
    private static CommunityRefreshEvent pendingEvent;

    private PendingPost() {
    }

    public static CommunityRefreshEvent getPendingEvent() {
        return pendingEvent;
    }

    public static void setPendingEvent(CommunityRefreshEvent event) {
        pendingEvent = event;
    }
}
