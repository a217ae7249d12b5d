package com.yy.bi.videoeditor.interfaces;

import androidx.annotation.Nullable;

/**
 * 获取用户信息
 */
public interface IVeUserInfo {
    /**
     * 获取当前用户的UID
     */
    long getUid();

    /**
     * 获取当前用户的昵称
     */
    @Nullable
    String getNickname();
}
