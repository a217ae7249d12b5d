/*
 * Sends analytics events through MobclickAgent. Every public method, whatever its name, calls the
 * one private event method with a context (null when the overload takes none) and a label (null
 * when it takes none). All of them therefore share the same checks and the same fallback context.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts user actions (an event id, with an optional label) with the analytics SDK. The names are
 * the ones the screens call.
 */
public class StatisticsUtil2 {

    /**
     * An empty or null event id is dropped without any call.
     */
    private static void event(Context context, String eventId, String label) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // A given context is swapped for its application context, so an activity passed in is not
        // what the SDK receives; without one, AppContextHolder supplies the app's context.
        Context ctx = context != null ? context.getApplicationContext() : AppContextHolder.getContext();
        // Only a null label picks the unlabeled call; an empty label still goes through the
        // labeled one.
        if (label == null) {
            MobclickAgent.onEvent(ctx, eventId);
        } else {
            MobclickAgent.onEvent(ctx, eventId, label);
        }
    }

    public static void logEvent(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void logEvent(String eventId, String label) {
        event(null, eventId, label);
    }

    /**
     * The count, page and stat variants send the same unlabeled event as onEvent(context,
     * eventId); nothing in what is sent tells them apart.
     */
    public static void onCountEvent(Context context, String eventId) {
        event(context, eventId, null);
    }

    public static void onEvent(String eventId) {
        event(null, eventId, null);
    }

    public static void onEvent(Context context, String eventId) {
        event(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void onEvent(String eventId, String label) {
        event(null, eventId, label);
    }

    /**
     * The Value and Param variants send label as the plain event label, with no number or map
     * attached.
     */
    public static void onEventValue(String eventId, String label) {
        event(null, eventId, label);
    }

    public static void onEventValue(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void onEventWithContext(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void onEventWithLabel(String eventId, String label) {
        event(null, eventId, label);
    }

    public static void onEventWithParam(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void onEventWithParam(String eventId, String label) {
        event(null, eventId, label);
    }

    public static void onEventWithValue(String eventId, String label) {
        event(null, eventId, label);
    }

    public static void onPageEvent(Context context, String eventId) {
        event(context, eventId, null);
    }

    public static void onPageEventValue(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void onStatEvent(Context context, String eventId) {
        event(context, eventId, null);
    }

    public static void record(String eventId, String label) {
        event(null, eventId, label);
    }

    public static void recordEvent(String eventId, String label) {
        event(null, eventId, label);
    }

    /**
     * report, record and their Event forms are likewise labeled calls without a context.
     */
    public static void report(String eventId, String label) {
        event(null, eventId, label);
    }

    public static void reportEvent(Context context, String eventId) {
        event(context, eventId, null);
    }

    public static void reportEvent(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void reportEvent(String eventId, String label) {
        event(null, eventId, label);
    }

    public static void sendEvent(Context context, String eventId, String label) {
        event(context, eventId, label);
    }

    public static void sendEvent(Context context, String eventId) {
        event(context, eventId, null);
    }

    /**
     * Like sendEvent(context, eventId), this sends without a label.
     */
    public static void trackEvent(Context context, String eventId) {
        event(context, eventId, null);
    }
}
