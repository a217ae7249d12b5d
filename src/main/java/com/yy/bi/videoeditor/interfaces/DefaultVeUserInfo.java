/*
 * Stands in when no user is known: the uid is always 0 and the nickname always null.
 */
package com.yy.bi.videoeditor.interfaces;

import androidx.annotation.Nullable;

/**
 * 默认实现
 */
public class DefaultVeUserInfo implements IVeUserInfo {
    @Override
    public long getUid() {
        return 0;
    }

    @Nullable
    @Override
    public String getNickname() {
        return null;
    }
}
