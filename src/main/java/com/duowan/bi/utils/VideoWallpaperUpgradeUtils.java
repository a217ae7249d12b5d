/*
 * Fetches the video-wallpaper app's version info from its own version endpoint and starts its
 * download. On a missing response it reports code 0 through the optional callback, and toasts when
 * showAlways is false. Otherwise it hands the APK name, URL, launcher icon and display name to
 * BiUpgradeService when the app may install packages, or opens the download URL in a browser when
 * it may not. The callback is invoked only on failure.
 */
package com.duowan.bi.utils;

import android.app.Activity;
import android.content.Intent;

import com.duowan.bi.BiUpgradeService;
import com.duowan.bi.R;
import com.duowan.bi.entity.ServerVersionInfo;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResultCallBack;
import com.duowan.bi.proto.VersionCheckRequest;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.wup.CachePolicy;

/**
 * 视频桌面下载工具类
 */

public class VideoWallpaperUpgradeUtils {

    /**
     * 获取视频桌面版本信息并下载
     *
     * @param showAlways 为false时以toast提示失败
     * @param callBack   回调(0=网络获取失败)
     */
    public static void checkVideoWallpaperUpgrade(final Activity activity, Boolean showAlways, final ResultCallBack callBack) {
        final Boolean is = showAlways;
        ProtoRequest.create(activity.hashCode() + "", new VersionCheckRequest("upgrade/version_bi_vwp.php"))
                .execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
                    @Override
                    public void onResponse(ProtoResponse response) {
                        // Any non-null response leads straight to a download; no version
                        // comparison is made.
                        ServerVersionInfo serverVersionInfo = response.getResponse(VersionCheckRequest.class);
                        if (serverVersionInfo == null) {
                            if (callBack != null)
                                callBack.onResponse(0, "下载视频桌面失败");
                            if (!is) {
                                ToastUtil.showError("下载视频桌面失败");
                            }
                            return;
                        }

                        // Without install permission on O and later, the browser fallback lets the
                        // user download the APK by hand.
                        if (PermissionUtils.canInstallApps(activity)) {
                            Intent intent = new Intent(activity, BiUpgradeService.class);
                            intent.putExtra("apkName", serverVersionInfo.versionName + ".apk");
                            intent.putExtra("downLoadUrl", serverVersionInfo.downLoadUrl);
                            intent.putExtra("appIconId", R.mipmap.vwp_ic_launcher);
                            intent.putExtra("appName", "bi视频桌面");
                            activity.startService(intent);
                        } else {
                            AppUpgradeUtils.openInBrowser(activity, serverVersionInfo.downLoadUrl);
                        }
                    }
                });
    }
}
