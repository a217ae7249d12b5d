/*
 * Immutable message holding one Moment reference, stored as given.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.Moment;

public class MomentUpdateEvent {
    public final Moment moment;

    public MomentUpdateEvent(Moment moment) {
        this.moment = moment;
    }
}
