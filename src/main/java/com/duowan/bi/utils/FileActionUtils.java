package com.duowan.bi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens and shares made files with other apps (Kuaishou among them).
 */
public class FileActionUtils {
    /**
     * The Kuaishou package name, used both for the install check and as the target of the direct
     * video share.
     */
    public static final String PACKAGE_KUAISHOU = "com.smile.gifmaker";

    public static boolean isKuaishouInstalled() {
        return AppContextHolder.isPackageInstalled(PACKAGE_KUAISHOU, 0);
    }

    public static boolean isKuaiShouAvailable() {
        return isKuaishouInstalled();
    }

    /**
     * Whether the device has an app that can show pictures.
     */
    public static boolean canOpenFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // resolveActivity only asks whether any activity accepts such an intent, so the sample
        // path never has to exist.
        intent.setDataAndType(Uri.parse("file:///sdcard/a.jpg"), "image/*");
        return intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null;
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriHelper.getUriForFile(context, file), UrlStringUtils.isGif(file.getName()) ? "image/gif" : "image/*");
        // The read grant lets the viewer open a file-provider uri, and the new-task flag lets a
        // non-activity context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends a picture to any app.
     */
    public static boolean shareFile(Context context, File file) {
        return ShareUtil.shareFileToApp(context, file, null, UrlStringUtils.isGif(file.getName()) ? "image/gif" : "image/*");
    }

    /**
     * Sends a video to any app.
     */
    public static boolean shareVideo(Context context, File file) {
        return ShareUtil.shareFileToApp(context, file, null, "video/*");
    }

    public static boolean shareVideoFile(Context context, File file) {
        return shareVideo(context, file);
    }

    public static boolean shareVideoToKuaishou(Context context, File file) {
        return ShareUtil.shareVideoToPackage(context, file, PACKAGE_KUAISHOU);
    }

    public static boolean shareToKuaishou(Context context, File file) {
        return shareVideoToKuaishou(context, file);
    }
}
