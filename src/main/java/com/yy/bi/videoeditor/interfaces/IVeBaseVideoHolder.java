package com.yy.bi.videoeditor.interfaces;

import android.graphics.Rect;

/**
 * 特效组件系统中，播放的Player接口
 */
public interface IVeBaseVideoHolder {
    /**
     * 开启播放界面
     */
    void startPreview();

    /**
     * 停止播放
     */
    void pausePreview();


    /**
     * 继续播放视频
     */
    void resumePreview();

    /**
     * 是否正在播放
     */
    boolean isPlaying();

    /**
     * 是否显示在屏幕上
     */
    boolean isScrollVisibleRect(Rect rect);
}
