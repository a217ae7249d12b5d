/*
 * Gives the component its storage folders by building paths inside the app's own directories. The
 * audio segment folder sits under the external files directory; the lyric download and temporary
 * folders sit under the internal cache directory. Only File objects are built here, so callers
 * must create the folders before writing.
 */
package com.yy.bi.videoeditor.interfaces;

import java.io.File;

import tv.athena.util.RuntimeInfo;

/**
 * 默认的缓存存储位置
 */
public class DefaultVeCache implements IVeCache {

    @Override
    public File getSegmentCacheDir() {
        // An empty name makes this the root of the app's external files directory. It is null when
        // external storage is not available.
        File externalCacheDir = RuntimeInfo.sAppContext.getExternalFilesDir("");
        if (externalCacheDir != null) {
            return new File(externalCacheDir.getAbsolutePath() + File.separator + "ve_segment_cache");
        } else {
            // Callers get null for segment caching whenever the external directory could not be
            // resolved.
            return null;
        }
    }

    @Override
    public File getLyricDownloadCacheDir() {
        return new File(RuntimeInfo.sAppContext.getCacheDir().getAbsolutePath() + File.separator + "ve_lyric_download");
    }

    @Override
    public File getTempCacheDir() {
        return new File(RuntimeInfo.sAppContext.getCacheDir().getAbsolutePath() + File.separator + "ve_temp");
    }
}
