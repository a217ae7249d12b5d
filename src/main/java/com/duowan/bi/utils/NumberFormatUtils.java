/*
 * Shortens integer counts into compact display strings.
 */
package com.duowan.bi.utils;

public class NumberFormatUtils {


    /**
     * 格式化万：如：10000-->1.0w
     */
    public static String formatWan(int num) {
        // Example: 12345 gives "1.2w", and 99999 rounds up to "10.0w"; the decimal separator
        // follows the default locale.
        return num >= 10000 ? String.format("%.1f", num / 10000f) + "w" : String.valueOf(num);
    }

    /**
     * 格式化千：如：1000-->1.0k
     */
    public static String formatThousand(int num) {
        return num >= 1000 ? String.format("%.1f", num / 1000f) + "k" : String.valueOf(num);
    }

    public static String formatCapped(int num, int cap) {
        // Example: with cap 100, 5 shows as "5" but 100 or more shows as "99+".
        return num < cap ? String.valueOf(num) : (cap - 1) + "+";
    }
}
