/*
 * Static helpers for device-specific chores: classifying the handset by Build.MANUFACTURER,
 * opening this app's settings page, launching installed apps, trying a chain of vendor permission
 * screens, and reading system properties through the getprop command. The permission helpers use
 * launchApp() as their last fallback, and launchApp() checks isPackageInstalled() before asking
 * PackageManager for a launch intent. startActivitySafely, isPackageInstalled and
 * getSystemProperty catch their failures and report them through a boolean or null result.
 */
package com.duowan.bi.bibaselib.util.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.duowan.bi.bibaselib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidUtil {

    public static PhoneType getPhoneType() {
        PhoneType phoneType = PhoneType.OTHER;
        String manufacturer = Build.MANUFACTURER;
        // Matches are exact and case-sensitive, so any value not listed, including a different
        // letter case, falls through to OTHER.
        if ("HUAWEI".equals(manufacturer)) {
            phoneType = PhoneType.HUAWEI;
        } else if ("vivo".equals(manufacturer)) {
            phoneType = PhoneType.VIVO;
        } else if ("OPPO".equals(manufacturer)) {
            phoneType = PhoneType.OPPO;
        } else if ("Coolpad".equals(manufacturer)) {
            phoneType = PhoneType.COOLPAD;
        } else if ("Meizu".equals(manufacturer)) {
            phoneType = PhoneType.MEIZU;
        } else if ("Xiaomi".equals(manufacturer)) {
            phoneType = PhoneType.XIAOMI;
        } else if ("samsung".equals(manufacturer)) {
            phoneType = PhoneType.SAMSUNG;
        } else {
            phoneType = PhoneType.OTHER;
        }

        return phoneType;
    }

    public enum PhoneType {
        OTHER, VIVO, OPPO, COOLPAD, MEIZU, XIAOMI, SAMSUNG, HUAWEI
    }

    /**
     * 打开app详情页面
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // Needed because the context may not be an Activity; starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover every SDK level. Level 9 and above use the app details settings
        // action with a package URI, and level 8 or below names the settings component directly.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * 启动app
     * @param packageContext 当前context
     * @param packageName 需要启动的app的包名，若该app未安装，则不启动
     */
    public  static boolean launchApp(Context packageContext, String packageName) {
        PackageManager packageManager = packageContext.getPackageManager();
        boolean result = false;
        // An installed package and a launcher intent are both required; getLaunchIntentForPackage
        // returns null for a package with no launcher activity, and this method then returns false
        // without starting anything.
        if (isPackageInstalled(packageContext,packageName)) {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                packageContext.startActivity(launchIntent);
                result = true;
            }
        }
        return result;
    }

    private  static boolean isPackageInstalled(Context context,String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 requests only basic package info; an uninstalled package throws
            // NameNotFoundException, leaving packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkVivoPermission(Context context) {
        // Tries three vendor screens in order and stops at the first that starts; if none does,
        // the result depends on launching the security app itself.
        if (startActivitySafely(context, "com.vivo.permissionmanager/.activity.PurviewTabActivity")) {
            return true;
        }
        if (startActivitySafely(context, "com.iqoo.secure/.safeguard.PurviewTabActivity")) {
            return true;
        }
        if (startActivitySafely(context, "com.iqoo.secure/.ui.phoneoptimize.FloatWindowManager")) {
            return true;
        }
        return launchApp(context, "com.iqoo.secure");
    }

    private static boolean startActivitySafely(Context context, String componentName) {
        boolean success = false;
        try {
            Intent intent = new Intent();
            intent.setComponent(ComponentName.unflattenFromString(componentName));
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean checkOppoPermission(Context context) {
        // Starts as true, so either direct component launch counts as success; only the launchApp
        // fallback can make it false.
        boolean result = true;
        Intent intent = new Intent();
        try {
            intent.setComponent(ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setComponent(ComponentName.unflattenFromString("com.coloros.safecenter/.sysfloatwindow.FloatWindowListActivity"));
                context.startActivity(intent);
            } catch (Exception e2) {
                e.printStackTrace();
                try {

                    result = launchApp(context, "com.oppo.safe");

                    if (!result) {
                        result = launchApp(context, "com.coloros.safecenter");
                    }
                } catch (Exception e1) {
                    // Reached only if launchApp throws; a toast tells the user and the result
                    // becomes false.
                    Toast.makeText(context, context.getText(R.string.open_oppo_safe_center_error), Toast.LENGTH_LONG).show();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 获取miui版本号
     */
    public static String getMiuiVersion() {
        return getSystemProperty("ro.miui.ui.version.name");
    }

    /**
     * 获取property值
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs getprop in a child process and keeps only the first output line; readLine()
            // returns null if the stream ends with no line.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // The finally block still runs before this return, closing the reader and destroying
            // the process.
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

}
