/*
 * Sends the draft screens where they ask to go: all three sign-in methods go through
 * ImageViewerLauncher.toLogin, while submission and the two picture viewers are started here with
 * intents carrying the extras those screens read.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.content.Intent;

import com.duowan.bi.square.SubmissionActivity;
import com.duowan.bi.tool.GifImageViewerActivity;
import com.duowan.bi.tool.ImageViewerActivity;

import java.util.ArrayList;

/**
 * Navigation of the draft screens: sign-in, submitting a draft, and viewing its pictures.
 */
public class LoginChecker {

    public static void goLogin(Context context) {
        ImageViewerLauncher.toLogin(context);
    }

    public static void toLogin(Context context) {
        ImageViewerLauncher.toLogin(context);
    }

    public static void startLogin(Context context) {
        ImageViewerLauncher.toLogin(context);
    }

    public static void goContribute(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added here or below, unlike ImageViewerLauncher.start, so
        // callers pass an Activity context.
        context.startActivity(new Intent(context, SubmissionActivity.class));
    }

    public static void openGifViewer(Context context, String url) {
        Intent intent = new Intent(context, GifImageViewerActivity.class);
        intent.putExtra("path", url);
        context.startActivity(intent);
    }

    public static void openImageViewer(Context context, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("files", urls);
        // The viewer always opens at the first picture.
        intent.putExtra("index", 0);
        context.startActivity(intent);
    }
}
