package com.yy.bimodule.resourceselector.resource.util;

import android.content.Context;

import java.util.Locale;

/**
 * Shows a length as minutes and seconds, e.g. 75000 ms as "1:15".
 */
public class DurationFormatter {

    public static String format(Context context, long durationMs) {
        long seconds = Math.max(0, durationMs) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
