package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.UserProfile;

/**
 * Posted when the signed-in user's profile is loaded or changes (login, auto-login, profile edit).
 */
public class UserProfileEvent {
    public final UserProfile profile;
    public final UserProfile userProfile;

    public UserProfileEvent(UserProfile profile) {
        this.profile = profile;
        this.userProfile = profile;
    }
}
