/*
 * Forwards each event, with or without a label, to the matching StatisticsUtil2 overload, adding
 * no checks of its own.
 */
package com.duowan.bi.utils;

import android.content.Context;

/**
 * Counts user actions, like StatisticsUtil2.
 */
public class StatisticsUtil {

    public static void onEvent(Context context, String eventId) {
        StatisticsUtil2.onEvent(context, eventId);
    }

    public static void onEvent(String eventId, String label) {
        StatisticsUtil2.onEvent(eventId, label);
    }
}
