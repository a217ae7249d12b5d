/*
 * Holds float-window settings and static helpers for permissions and image sharing. The single
 * enum constant reads its enabled flag from preferences once, when it is constructed. The per-app
 * switch getters and setters read and write preferences on every call. The static methods check or
 * request overlay and usage-access permissions, and send an image file to another app either
 * through ShareManager or through an ACTION_SEND intent.
 */
package com.duowan.bi.floatwindow;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;
import com.duowan.bi.R;
import com.duowan.bi.utils.FileUriHelper;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.android.AndroidUtil;
import com.dralavo.commonutil.util.PrefUtil;

import java.io.File;
import java.lang.reflect.Method;

public enum  FloatWindowManager{
    instance;

    /**
     * App type values passed to shareFile and shareTo. Only APP_WX and APP_QQ set an explicit
     * target component.
     */
    public static final int APP_OTHER = 0;
    public static final int APP_WX = 1;
    public static final int APP_QQ = 2;

    /**
     * Loaded from preferences when the enum constant is created. setEnable changes only this
     * in-memory value and does not write the preference.
     */
    private boolean mEnable = true;

    FloatWindowManager(){
        mEnable = PrefUtil.getBoolean(R.string.pref_key_float_win_enable, true);
    }

    public static boolean checkAlertWindowPermission(Context context){
        // For any phone type other than the one tested here, or below SDK 23, the permission is
        // reported as granted.
        if (AndroidUtil.getPhoneType() != AndroidUtil.PhoneType.XIAOMI || Build.VERSION.SDK_INT < 23) {
            return true;
        }
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class appOpsClass = object.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            // checkOp(int, int, String) is reached through reflection and called with op code 24,
            // the calling uid and this package. Only MODE_ALLOWED counts as granted, and any
            // exception during the lookup or the call yields false.
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return false;
            }
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getPackageName();
            int m = (Integer) method.invoke(object, args);
            return m == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean checkUsageStatsPermission(Context context) {
        // Usage access is checked only above SDK 19. Older versions, and any exception during the
        // check, report true.
        if (Build.VERSION.SDK_INT > 19) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());

                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception ex) {
                ex.printStackTrace();
                return true;
            }
        }
        return true;
    }


    public static void requestAlertWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Opens the system overlay-permission screen for this package; below SDK 23 nothing
            // happens.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Returns true when the settings screen was started. Returns false below SDK 23, or when
     * starting it throws, for example because no activity handles the intent.
     */
    public static boolean requestAlertWindowPermissionForResult(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void requestTopAppPermission(Activity context) {
        // Always uses request code 1.
        requestTopAppPermissionForResult(context, 1);
    }

    public static void requestTopAppPermissionForResult(Activity context, int requestCode) {
        // Below SDK 21 nothing is started.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * With isSdk, the file goes through ShareManager as share type 3. APP_WX selects platform 2
     * with wx scene 0, and every other app type, including APP_OTHER, selects platform 1 with qq
     * scene 2. Without isSdk, shareTo is used, and a launch failure only shows a toast chosen by
     * appType.
     */
    public static void shareFile(Context context, boolean isSdk, int appType, File targetFile){
        if(isSdk){
            ShareEntity.Builder builder = new ShareEntity.Builder()
                    .setShareType(3)
                    .setImageFile(targetFile);
            if(appType == FloatWindowManager.APP_WX){
                builder.setPlatform(2)
                        .setWxScene(0);
            }else{
                builder.setPlatform(1)
                        .setQqScene(2);
            }
            ShareManager.getInstance().share(context, builder.build(), null);
        }else{
            try {
                FloatWindowManager.shareTo(context, appType, targetFile, isSdk);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(appType == FloatWindowManager.APP_WX ? "启动微信失败" : "启动QQ失败");
            }
        }

    }

    public static void shareTo(Context context, int appType, File destFile, boolean isGif){
        Intent shareTo = new Intent();

        if (appType == FloatWindowManager.APP_QQ) {
            shareTo.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        } else if (appType == FloatWindowManager.APP_WX) {
            shareTo.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        }

        shareTo.setAction(Intent.ACTION_SEND);
        shareTo.setType(isGif ? "image/gif" : "image/*");

        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        shareTo.setFlags(flag);
        shareTo.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(context, destFile));
        context.startActivity(shareTo);
    }

    /**
     * Reports false until the tips preference has been written.
     */
    public boolean hadShowFloatWinTipsLayout(){
        return PrefUtil.getBoolean(R.string.pref_key_open_dt_float_win_tips_b, false);
    }

    public boolean isEnable(){
        return  mEnable;
    }

    public void setEnable(boolean enable){
        this.mEnable = enable;
    }

    /**
     * The master switch defaults to on, while the APP_WX and APP_QQ switches below default to off.
     */
    public boolean getAllSwitchState() {
        return PrefUtil.getBoolean(R.string.pref_key_fw_enable_all, true);
    }

    public void setAllSwitchState(boolean enable) {
        PrefUtil.putBoolean(R.string.pref_key_fw_enable_all, enable);
    }

    public void setWXSwitchState(boolean enable) {
        PrefUtil.putBoolean(R.string.pref_key_fw_enable_wx, enable);
    }

    public boolean getWXSwitchState() {
        return PrefUtil.getBoolean(R.string.pref_key_fw_enable_wx, false);
    }

    public void setQQSwitchState(boolean enable) {
        PrefUtil.putBoolean(R.string.pref_key_fw_enable_qq, enable);
    }

    public boolean getQQSwitchState() {
        return PrefUtil.getBoolean(R.string.pref_key_fw_enable_qq, false);
    }
}
