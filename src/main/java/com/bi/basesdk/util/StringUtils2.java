package com.bi.basesdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * String checks and lenient number parsing.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True when text is null, empty or only white space.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * The int in text, or def when there is none.
     */
    public static int parseInt(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The int in text, or 0.
     */
    public static int safeParseInt(String text) {
        return parseInt(text, 0);
    }

    public static int toInt(String text) {
        return parseInt(text, 0);
    }

    /**
     * The ints of a comma-separated list ("1,2,3"); parts that are no number are left out.
     */
    public static int[] toIntArray(String text) {
        List<Integer> values = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                try {
                    values.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                    // not a number: left out
                }
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
