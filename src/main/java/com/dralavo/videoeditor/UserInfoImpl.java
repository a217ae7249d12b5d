/*
 * Gives the editor the logged-in user's nickname and uid, read from the app context holder.
 */
package com.dralavo.videoeditor;

import androidx.annotation.Nullable;

import com.bi.basesdk.app.AppContextHolder;
import com.yy.bi.videoeditor.interfaces.IVeUserInfo;

class UserInfoImpl implements IVeUserInfo {
    @Nullable
    @Override
    public String getNickname() {
        // Any exception while reading the user info yields null instead of propagating. getUid has
        // no such guard.
        try {
            return AppContextHolder.getUserInfo().getNickName();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public long getUid() {
        return AppContextHolder.getUid();
    }
}
