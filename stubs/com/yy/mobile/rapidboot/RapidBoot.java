// Replacement for the YY mobile start-up timer (not served), written from its callers.
package com.yy.mobile.rapidboot;

import android.os.SystemClock;

import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.Map;

/** Times named steps of the app's start; each stop logs how long its step took. */
public final class RapidBoot {
    public static final Ticker sTicker = new Ticker();

    private RapidBoot() {
    }

    public static final class Ticker {
        private final Map<String, Long> starts = new HashMap<>();

        public synchronized void start(String name) {
            starts.put(name, SystemClock.elapsedRealtime());
        }

        /** Logs the time since start(name); a step never started is logged without a time. */
        public synchronized void stop(String name) {
            Long start = starts.remove(name);
            if (start == null) {
                MLog.info("RapidBoot", "%s done", name);
            } else {
                MLog.info("RapidBoot", "%s took %d ms", name, SystemClock.elapsedRealtime() - start);
            }
        }
    }
}
