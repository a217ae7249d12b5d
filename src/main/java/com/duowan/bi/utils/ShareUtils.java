package com.duowan.bi.utils;

import android.app.Activity;

import java.io.File;

/**
 * Shares a made picture to any app, under the names some screens call.
 */
public class ShareUtils {

    public static void shareGif(Activity activity, File file, int shareFrom) {
        ShareUtil.shareFileToApp(activity, file, null, "image/gif");
    }

    public static void shareImage(Activity activity, File file, int shareFrom) {
        ShareUtil.shareFileToApp(activity, file, null, "image/*");
    }
}
