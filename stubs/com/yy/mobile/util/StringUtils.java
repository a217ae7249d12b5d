// Replacement for the YY mobile string helper (not served), written from its callers.
package com.yy.mobile.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class StringUtils {
    /** The color the search key is shown in. */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FFB400");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The number in the text, or 0 when it isn't one. */
    public static float safeParseFloat(String text) {
        try {
            return text == null ? 0f : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** The text with each occurrence of key (ignoring case) in the highlight color. */
    public static CharSequence getHighlightText(String text, String key) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        if (isEmpty(key)) {
            return result;
        }
        String lowerText = text.toLowerCase();
        String lowerKey = key.toLowerCase();
        int from = lowerText.indexOf(lowerKey);
        while (from >= 0) {
            result.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), from, from + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = lowerText.indexOf(lowerKey, from + key.length());
        }
        return result;
    }
}
