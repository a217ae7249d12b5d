/*
 * Static helpers for device identity. Model, OS release, brand and SIM operator come from Build
 * and TelephonyManager. The brand checks read system properties by running getprop in a child
 * process, so each call spawns a process and nothing is cached; only the model is read once, when
 * the class loads.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    private static String model = Build.MODEL;

    private static String getSystemProperty(final String key) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // getprop prints the value of the named property, and only its first output line is
            // read.
            p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // Returns null on failure; every brand check then fails its empty test and answers
            // false.
            Log.e("RomUtils", "Unable to read sysprop " + key, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("RomUtils", "Exception while closing InputStream", e);
                }
            }
            if (p != null) {
                // The child process is destroyed once its first line has been read or the read has
                // failed.
                p.destroy();
            }
        }
        return line;
    }

    public static String getSimOperator() {
        // getAppContext() is dereferenced directly, so it must return a context; a missing
        // telephony service makes both SIM getters return null.
        final TelephonyManager telManager = (TelephonyManager) AppContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            return telManager.getSimOperator();
        } else {
            return null;
        }
    }

    public static String getSimOperatorName() {
        final TelephonyManager telManager = (TelephonyManager) AppContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            return telManager.getSimOperatorName();
        } else {
            return null;
        }
    }

    public static String getModel() {
        return model;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        // Case-sensitive match on Build.MANUFACTURER, whereas the property-based checks lower-case
        // the value before matching.
        return !TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI");
    }

    public static boolean isOppo() {
        // isOppo and isXiaomi read the same brand property and differ only in the lowercase
        // substring they look for.
        String name = getSystemProperty("ro.product.brand");
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains("oppo");
    }

    public static boolean isVivo() {
        // Reads an OS-name property instead of the brand, then matches a lowercase substring.
        String name = getSystemProperty("ro.vivo.os.name");
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains("funtouch");
    }

    public static boolean isXiaomi() {
        String name = getSystemProperty("ro.product.brand");
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains("xiaomi");
    }

    public static String getBrand() {
        return Build.BRAND;
    }

}
