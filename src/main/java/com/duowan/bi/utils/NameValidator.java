package com.duowan.bi.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of names the user types, and small text helpers.
 */
public class NameValidator {
    /** Letters (any script), digits, spaces and underscores are allowed. */
    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{N} _]");

    public static boolean containsSpecialChar(String name) {
        return name != null && SPECIAL.matcher(name).find();
    }

    public static boolean containsSpecialChars(String name) {
        return containsSpecialChar(name);
    }

    public static boolean hasSpecialChar(String name) {
        return containsSpecialChar(name);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static String getString(int resId) {
        return AppContextHolder.getContext().getString(resId);
    }
}
