package com.yy.bi.videoeditor.interfaces;

import java.io.File;

/**
 * 组件缓存路径设置
 */
public interface IVeCache {
    /**
     * 音频片段，中间存储地址
     */
    File getSegmentCacheDir();

    /**
     * 下载的歌词存储地址
     */
    File getLyricDownloadCacheDir();

    /**
     * 生成文件临时存储地址
     */
    File getTempCacheDir();
}
