/*
 * Wraps runtime permission checks and requests for storage and package installs, plus a dialog
 * that sends the user to system permission settings. Checks return true outright below Android M,
 * where permissions are granted at install time. The request methods trigger the system prompt and
 * return false, leaving the outcome to the caller's permission-result handling, which can use
 * isPermissionGranted. canInstallApps guards the O-only canRequestPackageInstalls call with a
 * version check.
 */
package com.duowan.bi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.duowan.bi.view.ConfirmDialog2;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;

/**
 * 动态权限获取的工具类
 */
public class PermissionUtils {
    /**
     * 展示权限不足弹框
     */
    public static void showStorageDeniedDialog(final Activity activity) {
        showPermissionDialog(activity, "您关闭了访问存储空间的权限！去手机设置中修改吧~");
    }

    /**
     * which == 1 is the positive 去设置 button, which opens the settings through
     * XiaomiPermissionUtil. The dialog is not shown if the activity is already finishing.
     */
    private static void showPermissionDialog(final Activity activity, String message) {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(activity);
        confirmDialog.setMessage(message).setPositiveText("去设置").setNegativeText("取消");
        confirmDialog.setOnButtonClickListener((dialog, which) -> {
            if (which == 1) { //点击跳转设置
                XiaomiPermissionUtil.openPermissionSettings(activity);
            }
        });
        if (!activity.isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * 判断权限是否被开启
     *
     * @param activity activity
     * @param permission 权限名称
     * @return 是否授予返回true
     */
    public static boolean hasPermission(Activity activity, String permission) {
        // An empty or null permission name counts as granted.
        return TextUtils.isEmpty(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(activity, permission)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断访问存储权限是否开启，没有开启便申请
     *
     * @param activity activity
     * @return 是否授予返回true
     */
    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        // Returns false only when a request was just issued; the grant result arrives later,
        // tagged with requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * 判断访问存储权限是否开启，没有开启便申请
     *
     * @param fragment fragment
     * @return 是否授予返回true
     */
    public static boolean requestStoragePermissionForFragment(Fragment fragment, int requestCode) {
        // A null fragment, or one with no context, skips the request and returns true, the same as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment != null && fragment.getContext() != null
                && ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean canRequestPackageInstalls(Context context) {
        // A null context is reported as unable to install.
        if (context == null) return false;
        return context.getPackageManager().canRequestPackageInstalls();
    }


    /**
     * 判断权限是否获得
     *
     * @param granted 返回值
     * @param permission 权限名称
     * @param grantResults 授权结果
     * @return true: 获得权限, false：拒绝授权
     */
    public static boolean isPermissionGranted(
            boolean granted,
            String[] permission,
            int[] grantResults
    ) {
        // Only the first entry of grantResults is checked and the permission array is not used, so
        // a request for several permissions reports the first one's outcome. granted must also be
        // true.
        return granted && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdk = context.getApplicationInfo().targetSdkVersion;
            if (targetSdk >= Build.VERSION_CODES.M) {
                // targetSdk>=23 时使用 Context.checkSelfPermission
                return context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdk<23 时使用 PermissionChecker
                return PermissionChecker.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    public static boolean canInstallApps(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls exists only from O on, so older versions return true
            // without asking.
            return canRequestPackageInstalls(context);
        } else {
            return true;
        }
    }
}
