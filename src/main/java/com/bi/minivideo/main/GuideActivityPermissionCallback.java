/*
 * Forwards BaseActivity permission results to a GuideActivity: granted and denied both run
 * onPermissionChecked and then continueAfterPermission, and differ only in the report value, "1"
 * for granted and "0" for denied, which is sent together with "3".
 */
package com.bi.minivideo.main;

import com.bi.baseui.basecomponent.BaseActivity;

import tv.athena.klog.api.KLog;

class GuideActivityPermissionCallback implements BaseActivity.PermissionCallbackEx {

    final GuideActivity activity;

    GuideActivityPermissionCallback(GuideActivity activity)
    {this.activity = activity;}

    @Override
    public void hasPermission()
    {
        KLog.info("BaseActivity", " onPermissionCallback has per");
        activity.onPermissionChecked();
        activity.continueAfterPermission();
        activity.reportPermissionEvent("3", "1");
        // permissionsReady is only raised here and is never cleared in this class.
        if (activity.hasPermissions(new String[]{}) && !activity.permissionsReady) {
            activity.permissionsReady = true;
        }
    }

    @Override
    public void noPermission()
    {
        KLog.info("BaseActivity", " onPermissionCallback noPermission");
        activity.onPermissionChecked();
        activity.continueAfterPermission();
        activity.reportPermissionEvent("3", "0");
    }

    @Override
    public void onPermissionDialogShow()
    {}
}
