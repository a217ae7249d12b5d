/*
 * Holds process-wide static state that init fills in once: the application context, the package
 * and process names, whether this is the main process, a device memory tier and a device identity.
 * init reads the process name from /proc and compares it with the package name to set
 * isMainProcess. It then classifies the device by API level and total RAM, and finally asks
 * AppUtils for the identity. Until init runs, the three getters return null and phoneType keeps
 * its MIDDLE default. The other public flags are plain mutable statics that keep their declared
 * defaults unless other code assigns them.
 */
package com.yy.commonutil.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yy.commonutil.app.AppUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class RuntimeContext {

    /**
     * Set only by init. Code that reads it through getAppContext, such as the cache directory
     * lookup, gets null if init has not run.
     */
    static Context appContext;
    static String processName;
    static String packageName;
    private static String deviceIdentity = null;
    static boolean isInitialized;
    static boolean isMainProcess;
    static long lastCpuTime = -1L;
    static long totalMemoryBytes = -1L;
    static long availMemoryBytes = -1L;
    static PhoneType phoneType = PhoneType.MIDDLE;

    public static boolean isDebugMode = false;

    public static volatile boolean isForeground = false;

    public static boolean isLowMemoryDevice = false;

    public static int versionCode = -1;

    public static boolean isTestEnv = false;

    public static boolean isNetworkAvailable = true;

    public static boolean isEnabled = true;

    public static void init(Context context) {
        appContext = context;
        packageName = context.getPackageName();
        processName = readProcessName();
        // The process name is read from /proc again here rather than reusing processName. The flag
        // is only ever set to true, so a failed read (null) or any name other than the package
        // name leaves it false.
        if (TextUtils.equals(packageName, readProcessName())) {
            isMainProcess = true;
        }

        phoneType = detectPhoneType(context);

        // Runs last, after appContext is set, so AppUtils receives a context whose package and
        // process data are already recorded.
        deviceIdentity = AppUtils.getDeviceIdentity(context);
    }

    public static String getPackageName() {
        return packageName;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getDeviceIdentity() {
        return deviceIdentity;
    }

    /** Reads the current process name from /proc/&lt;pid&gt;/cmdline. */
    private static String readProcessName() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content. trim drops the trailing NULs because String.trim strips every character at
            // or below a space. A null or empty line is returned unchanged.
            String line = bufferedReader.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            return line;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static PhoneType detectPhoneType(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        int apiLevel = Build.VERSION.SDK_INT;

        PhoneType type = PhoneType.MIDDLE;
        // Example tiers: API below 21 or RAM at most 1 GiB gives LOWER, and at most 1.5 GiB gives
        // LOW. Above that, a 3 GiB device on API 28 is MIDDLE, because 3221225472 is at most
        // 1610612736 × 2.2 ≈ 3.54e9. A 4 GiB device is HIGH unless it runs API 21 exactly, which
        // is always MIDDLE above 1.5 GiB.
        if (apiLevel < Build.VERSION_CODES.LOLLIPOP || memoryInfo.totalMem <= (1024 * 1024 * 1024)) {
            type = PhoneType.LOWER;
        } else {
            if (memoryInfo.totalMem <= (1536 * 1024 * 1024)) {
                type = PhoneType.LOW;
            } else {
                // 1536 * 1024 * 1024 still fits in an int; multiplying by 2.2f turns the
                // comparison into float arithmetic.
                if (memoryInfo.totalMem <= (1536 * 1024 * 1024 * 2.2f) || apiLevel == Build.VERSION_CODES.LOLLIPOP) {
                    type = PhoneType.MIDDLE;
                } else {
                    type = PhoneType.HIGH;
                }
            }
        }

        return type;
    }

    public static enum PhoneType {
        LOWER, LOW, MIDDLE, HIGH
    }

}
