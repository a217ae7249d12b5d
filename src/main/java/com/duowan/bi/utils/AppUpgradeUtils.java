/*
 * Checks the server for a newer app build and offers the upgrade, and also opens links in a
 * browser. checkAppUpgrade sends a VersionCheckRequest with CachePolicy.ONLY_NET and compares the
 * returned version number with the installed versionCode. It reports the outcome through the
 * optional callback, then either toasts or shows an upgrade dialog whose confirm button starts
 * BiUpgradeService with the APK name and URL. openInBrowser also serves as the fallback for the
 * video-wallpaper downloader.
 */
package com.duowan.bi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.duowan.bi.BiUpgradeService;
import com.duowan.bi.entity.ServerVersionInfo;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResultCallBack;
import com.duowan.bi.proto.VersionCheckRequest;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.wup.CachePolicy;

/**
 * app更新版本工具类
 */

public class AppUpgradeUtils {

    /**
     * 检查app版本更新
     *
     * @param showAlways 为false时以toast提示检查结果
     * @param callBack   回调(0=网络获取失败 1=网络获取成功)
     */
    public static void checkAppUpgrade(final Activity activity, Boolean showAlways, final ResultCallBack callBack) {
        // Final copy so the anonymous callback can read the flag; toasts appear only when it is
        // false.
        final Boolean is = showAlways;
        // The activity's hashCode, as a string, is passed as the request's first argument, so
        // every check started from one activity uses the same value.
        ProtoRequest.create(activity.hashCode() + "", new VersionCheckRequest(showAlways))
                .execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
                    @Override
                    public void onResponse(ProtoResponse response) {
                        // Once the activity is destroyed, returns with no callback and no UI,
                        // since a dialog cannot be shown on it.
                        if (activity.isDestroyed()) return;
                        ServerVersionInfo serverVersionInfo = response.getResponse(VersionCheckRequest.class);
                        // A missing parsed response reports code 0 to the callback.
                        if (serverVersionInfo == null) {
                            if (callBack != null)
                                callBack.onResponse(0, "获取版本信息失败");
                            if (!is) {
                                ToastUtil.showError("获取版本信息失败");
                            }
                            return;
                        }
                        try {
                            // newVersion arrives as a string. A non-numeric value throws, the
                            // empty catch below swallows it, and then neither the callback nor the
                            // dialog fires.
                            Integer newVersion =
                                    Integer.parseInt(serverVersionInfo.newVersion);
                            Integer versionCode = CommonUtils.getPackageInfo().versionCode;
                            // Example: newVersion "120" against installed versionCode 118 goes to
                            // the dialog branch, while 118 or lower reports code 1 with "当前为最新版本".
                            if (newVersion <= versionCode) {
                                if (callBack != null)
                                    callBack.onResponse(1, "当前为最新版本");
                                if (!is) {
                                    ToastUtil.showSuccess("当前为最新版本");
                                }
                            } else {
                                // Besides reporting code 1, this branch shows the upgrade dialog.
                                // forceUpgrade == 1 blocks dismissal by back press or outside
                                // touch, so the user must press a button.
                                if (callBack != null)
                                    callBack.onResponse(1, "检测到新版本");
                                //更新弹窗
                                new ConfirmDialog2(activity)
                                        .setTitleText("发现新版本").setMessage(serverVersionInfo.info).setPositiveText("升级").setNegativeText("取消")
                                        .setCancelableOnBack(serverVersionInfo.forceUpgrade == 1 ? false : true)
                                        .setCancelableOnTouchOutside(serverVersionInfo.forceUpgrade == 1 ? false : true)
                                        .setOnButtonClickListener((dialog, which) -> {
                                            // which == 1 is the positive 升级 button; the download
                                            // then runs in BiUpgradeService, outside this
                                            // activity.
                                            if (which == 1) {
                                                Intent intent = new Intent(activity, BiUpgradeService.class);
                                                intent.putExtra("apkName", serverVersionInfo.versionName + ".apk");
                                                intent.putExtra("downLoadUrl", serverVersionInfo.downLoadUrl);
                                                activity.startService(intent);
                                            } else if (serverVersionInfo.forceUpgrade == 1) {
                                                if (!activity.isFinishing() && !activity.isDestroyed())
                                                    activity.finish();
                                            }
                                        }).show();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * 在浏览器中打开一个网址
     */
    public static void openInBrowser(Context context, String link) {
        // Any failure to start the ACTION_VIEW intent, such as no app able to handle the URI, is
        // reported as an error toast.
        try {
            context.startActivity(
                    new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
            );
        } catch (Exception e) {
            ToastUtil.showError("手机未安装浏览器");
        }
    }
}
