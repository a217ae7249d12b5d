/*
 * Starts the system's share intents for either a text link or a file on disk, aimed at one app's
 * package or offered through a chooser. Every path ends in start, which launches the intent and
 * turns a missing receiver into a toast and false. The entity-based share chooses between the file
 * path and the link path, and the many video and install-check names are aliases over
 * shareFileToApp and a single package check.
 */
package com.duowan.bi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.view.ToastUtil;

import java.io.File;

/**
 * Shares links, pictures and videos to other apps (QQ, WeChat, Douyin ...) through the system's
 * share intents: a link as text, a file through the file provider.
 */
public class ShareUtil {
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_WX = "com.tencent.mm";
    public static final String PACKAGE_DOUYIN = "com.ss.android.ugc.aweme";

    /**
     * The single instance holds no state, and getInstance ignores its context.
     */
    private static final ShareUtil instance = new ShareUtil();

    public static ShareUtil getInstance(Context context) {
        return instance;
    }

    /**
     * Ends the QQ session of the sharing SDK; the app keeps none, so there is nothing to end.
     */
    public void logout(Context context) {
    }

    /**
     * A context that is not an Activity has no task to start into, so NEW_TASK is added; the catch
     * covers both an uninstalled target package and no app accepting the intent.
     */
    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtil.showError("没有可以分享的应用");
            return false;
        }
    }

    /**
     * Only the two chat targets map to a package; any other appTarget gives null, which sends the
     * share through the chooser.
     */
    private static String packageOf(ShareEntity entity) {
        if (entity.appTarget == ShareEntity.APP_QQ) {
            return PACKAGE_QQ;
        }
        if (entity.appTarget == ShareEntity.APP_WX) {
            return PACKAGE_WX;
        }
        return null;
    }

    /**
     * Shares what the entity says: its file, else its link with title and text, to its app (or
     * any app that takes it).
     */
    public static void share(Activity activity, ShareEntity entity) {
        if (entity == null) {
            return;
        }
        String pkg = packageOf(entity);
        if (entity.file != null) {
            shareFileToApp(activity, entity.file, pkg, UrlStringUtils.isGif(entity.file.getName()) ? "image/gif" : "image/*");
            return;
        }
        share(activity, entity.url, entity.title, entity.description, entity.imageUrl, entity.shareFrom, pkg);
    }

    public static void share(Activity activity, String url, String title, String description, String imageUrl, int shareFrom) {
        share(activity, url, title, description, imageUrl, shareFrom, null);
    }

    private static void share(Activity activity, String url, String title, String description, String imageUrl,
                              int shareFrom, String pkg) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append('\n');
        }
        // The description is skipped when it equals the title, so title "A", description "A" and
        // url "u" give the text "A\nu"; trim removes the trailing newline when there is no url.
        if (!TextUtils.isEmpty(description) && !TextUtils.equals(description, title)) {
            text.append(description).append('\n');
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        if (pkg != null) {
            intent.setPackage(pkg);
            start(activity, intent);
        } else {
            start(activity, Intent.createChooser(intent, "分享到"));
        }
    }

    /**
     * Sends a file to an app (any app that takes it when packageName is null).
     */
    public static boolean shareFileToApp(Context context, File file, String packageName, String mimeType) {
        // A null or missing file shows a toast and returns false without starting anything.
        if (file == null || !file.exists()) {
            ToastUtil.showError("文件不存在");
            return false;
        }
        // The file goes out as a uri from FileUriHelper, and the read-grant flag lets the
        // receiving app open it.
        Uri uri = FileUriHelper.getUriForFile(context, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
            return start(context, intent);
        }
        // With no package the chooser wraps the intent so the user picks the app; the result then
        // only says whether the chooser started.
        return start(context, Intent.createChooser(intent, "分享到"));
    }

    public static boolean shareFileToApp(Context context, File file, String packageName) {
        return shareFileToApp(context, file, packageName, "image/*");
    }

    public static boolean shareImageToApp(Context context, File file, String packageName) {
        return shareFileToApp(context, file, packageName, "image/*");
    }

    public static boolean shareVideoToPackage(Context context, File file, String packageName) {
        return shareFileToApp(context, file, packageName, "video/*");
    }

    public static boolean shareVideo(Context context, File file, String packageName) {
        return shareVideoToPackage(context, file, packageName);
    }

    public static boolean shareVideoFile(Context context, File file, String packageName) {
        return shareVideoToPackage(context, file, packageName);
    }

    public static boolean shareVideoToApp(Context context, File file, String packageName) {
        return shareVideoToPackage(context, file, packageName);
    }

    /**
     * The path is wrapped in a File, so a missing video ends at the not-found toast rather than in
     * an exception.
     */
    public static boolean shareVideoToDouyin(Context context, String videoPath) {
        return shareVideoToPackage(context, new File(videoPath), PACKAGE_DOUYIN);
    }

    public static boolean shareToTiktok(Context context, String videoPath) {
        return shareVideoToDouyin(context, videoPath);
    }

    /**
     * Asks AppContextHolder with flags 0; the two aliases below return the same answer.
     */
    public static boolean isDouyinInstalled() {
        return AppContextHolder.isPackageInstalled(PACKAGE_DOUYIN, 0);
    }

    public static boolean isDouYinInstalled() {
        return isDouyinInstalled();
    }

    public static boolean isDouyinShareSupported() {
        return isDouyinInstalled();
    }
}
