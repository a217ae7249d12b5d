/*
 * Abstract transparent entry screen that collects camera, microphone and storage permissions and
 * then hands off to the subclass's startGuideFlow. onCreate reports which permissions are already
 * held and calls refreshPermissionState. That method caches the three grants in the has* flags
 * and, once all three are held, sets permissionsGranted and posts startGuideFlow after 500 ms.
 * initContent shows the layout and requests permissions only while permissionsGranted is false,
 * and every request result refreshes the state again. checkStart and the request-code-202 result
 * are further paths to the same start, and onDestroy reports the final grant set.
 */
package com.bi.minivideo.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.camera.record.draft.DraftPromptDialogHelper;
import com.bi.utils.HiidoReporter;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.Map;

import tv.athena.klog.api.KLog;

/**
 * 权限申请
 * 透明欢迎界面，requestPermission 由其父类实现
 */

abstract public class TransparentGuideActivity extends BaseActivity {

    private DraftPromptDialogHelper draftPromptHelper;
    private boolean promptEnabled = false;

    boolean permissionsGranted;
    boolean hasCameraPermission;
    boolean hasRecordPermission;
    boolean hasStoragePermission;

    /**
     * 获取权限
     */
    private void initViews() {
        MLog.info("BaseActivity","initViews begin");
        HiidoReporter.INSTANCE.reportEvent("14101", "0026", new HashMap<String, String>());
        // Granted and denied both just recheck the live grants, because the user may have allowed
        // only some of the requested permissions.
        PermissionCallbackEx callbackEx = new PermissionCallbackEx() {
            @Override
            public void hasPermission() {
                KLog.info("BaseActivity", " onPermissionCallback has per");
                refreshPermissionState();
            }

            @Override
            public void noPermission() {
                KLog.info("BaseActivity", " onPermissionCallback noPermission");
                refreshPermissionState();
            }

            @Override
            public void onPermissionDialogShow() {
            }
        };

        // READ_EXTERNAL_STORAGE is requested as well, but it is not one of the three grants that
        // gate the start.
        String[] permissions = {"android.permission.CAMERA","android.permission.RECORD_AUDIO",
                            "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};

        // The same grant test used for request code 202 is passed along with the callback.
        requestPermissions(callbackEx,this::allPermissionsGranted,permissions);
        MLog.info("BaseActivity","initViews end");
    }

    private void onPermissionGranted() {
        startGuideFlow();
    }

    private void checkAllPermissionsAndStart() {
        // Posting with a 500 ms delay runs startGuideFlow on the handler after the current
        // callback returns; if any of the three grants is missing, nothing is scheduled.
        if (hasCameraPermission && hasRecordPermission && hasStoragePermission) {
            getHandler().postDelayed(this::startGuideFlow, 500);
        }
    }

    /**
     * Reads the live grant state; permissionsGranted only moves from false to true here, so a
     * later revocation does not clear it.
     */
    private void refreshPermissionState() {
        hasCameraPermission = hasPermissions(new String[]{"android.permission.CAMERA"});
        hasRecordPermission = hasPermissions(new String[]{"android.permission.RECORD_AUDIO"});
        hasStoragePermission = hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

        if (hasCameraPermission && hasRecordPermission && hasStoragePermission) {
            permissionsGranted = true;
        }

        checkAllPermissionsAndStart();

    }

    /**
     * 获取权限回调
     */
    public boolean allPermissionsGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {

        // Empty or mismatched arrays count as not granted, so an incomplete result never starts
        // the flow.
        if(grantResults.length < 1)
            return false;

        if(permissions.length !=  grantResults.length)
            return false;

        // Only camera, microphone and write-storage must be granted, matched case-insensitively;
        // other entries are ignored. Example: [CAMERA, READ_EXTERNAL_STORAGE] with [GRANTED,
        // DENIED] returns true.
        for(int i =0 ; i < permissions.length; i++){
            if ((permissions[i].equalsIgnoreCase("android.permission.CAMERA")
                    || permissions[i].equalsIgnoreCase("android.permission.RECORD_AUDIO")
                    || permissions[i].equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }


    @Override
    public void checkStart() {
        super.checkStart();
        // A destroyed or finishing activity is skipped entirely; otherwise canStart chooses
        // between onStartDenied and startIfPermitted, and starting still needs permissionsGranted.
        if (!isDestroyed() && !isFinishing()) {
            if (!canStart()) {
                onStartDenied();
            } else {
                startIfPermitted();
            }
            return;
        }
        KLog.info("BaseActivity", "Had Destroyed! Skip");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initWindow();

        draftPromptHelper = new DraftPromptDialogHelper(this);

        // The listener acts only while promptEnabled is true: confirm starts the guide flow and
        // cancel finishes the activity.
        draftPromptHelper.setListener((confirm, extra) -> {
            if (promptEnabled) {
                if (confirm) {
                    startGuideFlow();
                } else {// cancel
                    finish();
                }
            }
        });

        // key1 joins the permissions already held with '#', adding the separator only after a
        // first name: camera and storage alone give "camera#photo", and none gives an empty
        // string.
        Map<String, String> map = new HashMap<>(1);
        String key1 = "";
        if (hasPermissions(new String[]{"android.permission.CAMERA"}))
            key1 += "camera";
        if (hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
            if (key1.length() > 0)
                key1 += "#";
            key1 += "mircrophone";
        }
        if (hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            if (key1.length() > 0)
                key1 += "#";
            key1 += "photo";
        }

        map.put("key1", key1);
        HiidoReporter.INSTANCE.reportEvent("14101", "0006", map);

        // This runs after the report, so a user who already holds all three grants gets
        // startGuideFlow posted straight away.
        refreshPermissionState();
    }

    public void startIfPermitted() {
        if (permissionsGranted) {
            onPermissionGranted();
        }
    }

    /**
     * Implemented by subclasses; it can be reached from the posted refresh, from startIfPermitted
     * and from the request-code-202 result.
     */
    abstract void startGuideFlow();

    @Override
    public void initContent() {
        super.initContent();
        if (!permissionsGranted) {// permission has not granted!!
            setContentView(R.layout.activity_transparent_guide);
            initViews();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, String> map = new HashMap<>(2);
        String grantedNames = "";
        String grantLevel = "";
        // allGranted is set only by the camera grant and is cleared by any missing microphone,
        // storage or location grant, so grantLevel is "3" when all four are held and "2"
        // otherwise. key2 lists the held names joined by '#', for example "camera#location".
        int allGranted = 0;
        int locationGranted = 1;
        if (hasPermissions(new String[]{"android.permission.CAMERA"})) {
            grantedNames += "camera";
            allGranted = 1;
        }
        if (hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
            if (grantedNames.length() > 0)
                grantedNames += "#";
            grantedNames += "mircrophone";
        } else {
            allGranted = 0;
        }
        if (hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            if (grantedNames.length() > 0)
                grantedNames += "#";
            grantedNames += "photo";
        } else {
            allGranted = 0;
        }
        if (hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
            if (grantedNames.length() > 0)
                grantedNames += "#";
            grantedNames += "location";
        } else {
            allGranted = 0;
            locationGranted = 0;
        }

        if (allGranted != 0 && locationGranted != 0) {
            grantLevel = "3";
        } else if (allGranted != 0) {
            grantLevel = "1";
        } else {
            grantLevel = "2";
        }

        map.put("key1", grantLevel);
        map.put("key2", grantedNames);
        HiidoReporter.INSTANCE.reportEvent("14101", "0007", map);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 202: {
                // Request code 202: any denied gating permission opens the settings dialog;
                // otherwise the guide flow starts directly.
                if (!allPermissionsGranted(permissions, grantResults)) {
                    showPermissionSettingDialog();
                } else {
                    onPermissionGranted();
                }
            }
        }
    }

    @Override
    protected void showPermissionSettingDialog() {
        // Confirm opens this app's system details page with request code 203 and then finishes.
        // Cancel or dismissing the dialog also finishes, so every way out of the dialog closes
        // this activity.
        new AlertDialog.Builder(this).setMessage(com.bi.baseui.R.string.allow_permission_in_setting_hint)
                .setPositiveButton(com.bi.baseui.R.string.btn_confirm, (dialog, which) -> {

                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(localIntent, 203);
                    finish();

                }).setNegativeButton(com.bi.baseui.R.string.btn_cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .create().show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
