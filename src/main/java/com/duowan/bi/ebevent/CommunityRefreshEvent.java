package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.Moment;

/**
 * A new moment was posted; lists of the given tab show it at their head.
 */
public class CommunityRefreshEvent {
    public final Moment moment;
    public final int tabType;
    public final int type;
    public final int source;
    public final int postType;

    public CommunityRefreshEvent(Moment moment, int tabType, int source) {
        this.moment = moment;
        this.tabType = tabType;
        this.type = tabType;
        this.source = source;
        this.postType = source;
    }
}
