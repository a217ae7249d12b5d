package com.bi.baseapi.user;

/**
 * The signed-in user as the screens see it; uid 0 when no one is signed in.
 */
public class UserInfo {
    public final long uid;
    public final String nickName;

    public UserInfo(long uid, String nickName) {
        this.uid = uid;
        this.nickName = nickName;
    }
}
