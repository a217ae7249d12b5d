/*
 * Wraps the analytics agent's event and page calls, always passing the context from
 * AppContextHolder so callers need none. The many event names reduce to three calls, by event id
 * alone, with a label, or with a parameter map, plus the resume and pause pair that measures page
 * time.
 */
package com.duowan.bi.statistics;

import android.app.Activity;
import android.content.Context;

import com.duowan.bi.utils.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts user actions and page visits with the analytics SDK. The names are the ones the screens
 * call; a label and a value are joined with "_".
 */
public class StatisticsUtil {

    private static Context context() {
        return AppContextHolder.getContext();
    }

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(context(), eventId);
    }

    public static void onEvent(String eventId, String label) {
        MobclickAgent.onEvent(context(), eventId, label);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context(), eventId, params);
    }

    public static void onEventWithLabel(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void onEventWithValue(String eventId, String value) {
        // The value is sent as the label, unchanged.
        onEvent(eventId, value);
    }

    public static void onEventWithLabelValue(String eventId, String label, String value) {
        // Label and value become one label: share and 3 give share_3.
        onEvent(eventId, label + "_" + value);
    }

    public static void onEventWithMap(String eventId, Map<String, String> params) {
        onEvent(eventId, params);
    }

    public static void onEventMap(String eventId, Map<String, String> params) {
        onEvent(eventId, params);
    }

    public static void onEventWithParams(String eventId, HashMap<String, String> params) {
        onEvent(eventId, params);
    }

    public static void reportEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void report(String eventId, String label) {
        onEvent(eventId, label);
    }

    /**
     * Page time depends on this and onPagePause being called in pairs from the activity's own
     * resume and pause.
     */
    public static void onPageResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPagePause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
