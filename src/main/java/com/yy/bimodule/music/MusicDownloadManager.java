package com.yy.bimodule.music;


import com.yy.bimodule.music.util.Md5Utils;

import java.io.File;

import tv.athena.util.RuntimeInfo;

/**
 * Where the music chooser keeps a downloaded track: one file a url, named by the url's md5, in the app's music
 * cache folder.
 */
public class MusicDownloadManager {

    public static String getLocalPath(String url) {
        File dir = new File(RuntimeInfo.sAppContext.getFilesDir(), "bimodule_music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Md5Utils.md5(url == null ? "" : url)).getAbsolutePath();
    }
}
