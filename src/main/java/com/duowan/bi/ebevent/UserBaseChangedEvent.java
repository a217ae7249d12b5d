/*
 * Immutable message pairing a user id with that user's UserBase; neither value is checked or
 * copied.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.UserBase;

public class UserBaseChangedEvent {
    public final long uid;
    public final UserBase userBase;

    public UserBaseChangedEvent(long uid, UserBase userBase) {
        this.uid = uid;
        this.userBase = userBase;
    }
}
