/*
 * Finds the foreground package, first from the last minute of usage events and then from the
 * running processes, returning an empty string when neither source answers.
 */
package com.duowan.bi.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

/**
 * The package of the app in front (from usage stats when the app may read them).
 */
public class TopAppUtil {

    public static String getTopPackageName(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm != null) {
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 60 * 1000L, now);
            String top = null;
            UsageEvents.Event event = new UsageEvents.Event();
            // One Event object is refilled at each step, and the last move-to-foreground in the
            // window wins, so the most recent switch decides.
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
            if (top != null) {
                return top;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The fallback returns the process name of the first foreground entry, which
                    // is a process name and is not guaranteed to be a package name.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return info.processName;
                    }
                }
            }
        }
        // The result is an empty string, never null, when nothing is found.
        return "";
    }
}
