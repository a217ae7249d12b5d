// Replacement for the YY mobile app config (not served), written from its callers.
package com.yy.mobile.config;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.util.RuntimeInfo;

/** The app's context, debug flag and folders; the context and flag are the ones set in RuntimeInfo at start. */
public final class BasicConfig {
    private static final BasicConfig INSTANCE = new BasicConfig();

    private BasicConfig() {
    }

    public static BasicConfig getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return RuntimeInfo.sAppContext;
    }

    public boolean isDebuggable() {
        return RuntimeInfo.isDebuggable;
    }

    /** The app's own folder: on external storage when there is one, else in its files. */
    public File getRootDir() {
        File dir = getAppContext().getExternalFilesDir(null);
        return dir != null ? dir : getAppContext().getFilesDir();
    }

    /** A picture width forced for tests; 0 when none is set. */
    public int getPictureSizeConf() {
        return 0;
    }

    /** The folder of the videos the app makes, ending with a separator. */
    public String getLocalVideoPath() {
        File dir = new File(getRootDir(), "localVideo");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The current time to the millisecond, for file names. */
    public static String getCurrentMilliSecondFormat() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** A new video file name. */
    public static String getVideoFilenName() {
        return "video_" + getCurrentMilliSecondFormat() + ".mp4";
    }

    /**
     * The folder the edited avatars are saved in, ending with a separator (the caller appends the
     * file name), or null when it cannot be made.
     */
    public static String getAvatarSavePath() {
        File dir = new File(INSTANCE.getRootDir(), "avatar");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
