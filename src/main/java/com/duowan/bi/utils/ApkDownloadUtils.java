/*
 * Decides whether to open an app or download its package, starting from a download URL. download
 * and downloadOrLaunch both funnel into downloadOrLaunchWithAction. That method derives a display
 * name and an .apk file name from the URL, looks for that file in the upgrade cache directory, and
 * checks whether the package is installed. If either is true it calls launchComponent to start an
 * activity in the given package. Otherwise it shows a toast and hands the URL and names to
 * BiUpgradeService as intent extras.
 */
package com.duowan.bi.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.duowan.bi.BiUpgradeService;
import com.duowan.bi.view.ToastUtil;

import java.io.File;

public class ApkDownloadUtils {

    /**
     * Passes no app name, package or action, so the cache directory scan below is skipped.
     */
    public static void download(Context context, String downloadUrl) {
        downloadOrLaunchWithAction(context, downloadUrl, null, null, null);
    }

    /**
     * Starts the activity only when the context and all three strings are non-empty, and silently
     * does nothing otherwise. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. Any
     * exception, such as no matching activity, becomes an error toast naming the app, but only
     * when appName is non-null.
     */
    private static void launchComponent(Context context, String appName, String packagePath, String className, String action) {
        try {
            if (context != null && !TextUtils.isEmpty(packagePath) && !TextUtils.isEmpty(className) && !TextUtils.isEmpty(action)) {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(packagePath, className);
                intent.putExtra("action", action);
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            if (appName != null) {
                ToastUtil.showError("请手动打开" + appName + "吧");
            }
        }
    }

    public static void downloadOrLaunch(Context context, String downloadUrl, String appName, String packagePath) {
        downloadOrLaunchWithAction(context, downloadUrl, appName, packagePath, null);
    }

    public static void downloadOrLaunchWithAction(Context context, String downloadUrl, String appName, String packagePath, String action) {
        // An empty or null URL is a no-op: no toast and no service start.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        String name = "";
        String apkName = "";

        // Takes everything after the last slash. With no slash, lastIndexOf gives -1 and the whole
        // URL is used.
        int idx = downloadUrl.lastIndexOf("/");
        String apkNameT = downloadUrl.substring(idx + 1);

        // Example: for a URL ending in /game.apk with no appName, name is "game" and apkName stays
        // "game.apk". A tail of "game" gets ".apk" appended. An empty tail, from a URL ending in a
        // slash, falls back to name plus ".apk".
        name = !TextUtils.isEmpty(appName) ? appName : apkNameT.replace(".apk", "");
        apkName = !TextUtils.isEmpty(apkNameT) ? !apkNameT.endsWith(".apk") ? apkNameT + ".apk" : apkNameT : name + ".apk";

        boolean apkExists = false;
        // The cached-file lookup runs only when a package is given, and it matches the exact file
        // name apkName.
        if (!TextUtils.isEmpty(packagePath)) {
            File apkFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.UPGRADE);
            if (apkFile != null && apkFile.exists()) {
                File[] files = apkFile.listFiles();
                for (File file : files) {
                    if (file != null && file.exists() && apkName.equals(file.getName())) {
                        apkExists = true;
                        break;
                    }
                }
            }
        }
        // 安装包已下载或应用已安装时尝试直接打开，否则开始下载
        if (apkExists || AppContextHolder.isPackageInstalled(packagePath, 16384)) {
            launchComponent(context, name, packagePath, action, downloadUrl);
        } else {
            ToastUtil.showInfo("正在下载" + name);
            // appIconId is set to 0 here, whereas the video-wallpaper download passes a launcher
            // icon resource.
            Intent intent = new Intent(context, BiUpgradeService.class);
            intent.putExtra("apkName", apkName);
            intent.putExtra("downLoadUrl", downloadUrl);
            intent.putExtra("appIconId", 0);
            intent.putExtra("appName", name);
            context.startService(intent);
        }
    }
}
