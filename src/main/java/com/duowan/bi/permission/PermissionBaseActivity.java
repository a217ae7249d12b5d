/*
 * Gives activities a shared way to request a runtime permission with accept and deny callbacks,
 * and to send the user to the app's settings page. Requests go through a lazily created
 * PermissionHelper, and onRequestPermissionsResult forwards the system's answer to it so the
 * matching callback can run.
 */
package com.duowan.bi.permission;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.view.ConfirmDialog2;

/**
 * 权限基类
 */

public abstract class PermissionBaseActivity extends BaseActivity {

    PermissionHelper permissionHelper;

    /**
     * requestPermission
     * <p>
     * 申请系统权限
     *
     * @param permission  需要申请的权限
     * @param requestCode 请求码
     * @param onAccept    同意权限回调
     * @param onDenied    拒绝权限回调
     */
    public void requestPermission(String permission, int requestCode, Runnable onAccept, Runnable onDenied) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper();
        }
        permissionHelper.request(this, permission, requestCode, onAccept, onDenied);
    }

    /**
     * showGoToSettingsDialog
     * <p>
     * 引导用户到应用设置页面的弹窗
     *
     * @param tips tips
     */
    public void showGoToSettingsDialog(String tips) {
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this);
        confirmDialog2.setMessage(tips).setConfirmText("去设置").setCancelText("取消");
        confirmDialog2.setOnDialogClickListener((dialog, rowIndex) -> {
            // Only row index 1 opens the settings page; every click dismisses the dialog.
            if (rowIndex == 1) {
                openAppSettings();
            }
            dialog.dismiss();
        });
        confirmDialog2.show();
    }

    public void openAppSettings() {
        PermissionHelper.openAppSettings(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arriving before any requestPermission call are not forwarded, since no helper
        // exists yet.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        }
    }
}
