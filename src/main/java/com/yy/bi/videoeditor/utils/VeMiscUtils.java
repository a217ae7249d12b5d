/*
 * Static helpers for the video editor: a timestamp string for the current moment, a click debounce
 * built on one shared timestamp, a file name without its path or extension, the installed app's
 * version name, and a label that buckets a duration in milliseconds into a range.
 */
package com.yy.bi.videoeditor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.util.RuntimeInfo;

public class VeMiscUtils {

    /**
     * Time in milliseconds of the last click that isRapidClick accepted; one value is shared by
     * all callers and starts at 0, so the first call is accepted for any realistic interval.
     */
    private static long lastClickTime;

    public static String formatCurrentTime() {
        // The pattern yields a fixed 15-character, zero-padded form: date digits, a hyphen, then
        // hours, minutes and seconds; a new formatter is built on every call, so no formatter
        // state is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        Date myDate = new Date();
        return simpleDateFormat.format(myDate);
    }

    public static boolean isRapidClick(long maxTimeSpace) {
        long currentTime = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime alone, so the window runs from the last accepted
        // click: with 500 ms and an accepted click at 1000, a click at 1300 returns true and one
        // at 1600 returns false.
        if (currentTime - lastClickTime < maxTimeSpace) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    static {
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + "/Camera/";
    }

    /**
     * 获取文件的名称，去掉文件后缀
     *
     * @param filepath 文件路径
     * @return 文件名称
     */
    public static String getFileNameWithoutExtension(String filepath) {
        String filename = "";
        int slash = -1;
        int extension = -1;
        if (!TextUtils.isEmpty(filepath)) {
            // The +1 makes slash point just past the last separator; with no '/', lastIndexOf
            // gives -1 and slash becomes 0.
            slash = filepath.lastIndexOf("/") + 1;
            extension = filepath.lastIndexOf(".");
            // Empty is returned when there is no dot, when the dot is the last character, or when
            // the dot is not after the name start. For "/a/b.mp4", slash is 3, extension is 4 and
            // the result is "b". For "/a/.mp4", both are 3, so the result is empty. For "/a.b/c",
            // the dot at 2 is before slash 5, so the result is empty.
            if (extension >= 0 && extension < filepath.length() - 1 && slash < extension) {
                filename = filepath.substring(slash, extension);
            }
        }
        return filename;
    }

    public static String getAppVersionName() {
        try {
            // Relies on RuntimeInfo.sAppContext already holding a context when this is called.
            Context context = RuntimeInfo.sAppContext;
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // 0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only when the package lookup throws NameNotFoundException, so callers receive
        // null in that case.
        return null;
    }

    /**
     * @param duration 以毫秒为单位
     */
    public static String getDurationRange(long duration) {
        // Each upper bound is exclusive: 4999 ms gives "0~5s" and 5000 ms gives "5~10s". Negative
        // values also land in "0~5s", and 60000 ms or more gets the last label.
        if (duration < 5 * 1000) {
            return "0~5s";
        } else if (duration < 10 * 1000) {
            return "5~10s";
        } else if (duration < 20 * 1000) {
            return "10~20s";
        } else if (duration < 30 * 1000) {
            return "20~30s";
        } else if (duration < 40 * 1000) {
            return "30~40s";
        } else if (duration < 50 * 1000) {
            return "40~50s";
        } else if (duration < 60 * 1000) {
            return "50~60s";
        } else {
            return "60s以上";
        }
    }
}
