package com.duowan.bi.statistics;

import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics requests to the WUP servers: sent at once (report, send), or kept under a key
 * while a screen fills them in (put, get) and then sent (commit, flush) or dropped (remove).
 */
public class StatMaster {
    private static final Map<StatKey<?>, WupRequest[]> pending = new HashMap<>();

    public static synchronized void put(StatKey<?> key, WupRequest... requests) {
        pending.put(key, requests);
    }

    /**
     * The first request kept under key, or null.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(StatKey<?> key) {
        WupRequest[] requests = pending.get(key);
        return requests != null && requests.length > 0 ? (T) requests[0] : null;
    }

    public static <T> T getStat(StatKey<?> key) {
        return get(key);
    }

    public static <T> T getCache(StatKey<?> key) {
        return get(key);
    }

    public static synchronized void remove(StatKey<?> key) {
        pending.remove(key);
    }

    public static void removeStat(StatKey<?> key) {
        remove(key);
    }

    /**
     * Sends what is kept under key and forgets it.
     */
    public static void commit(StatKey<?> key) {
        WupRequest[] requests;
        synchronized (StatMaster.class) {
            requests = pending.remove(key);
        }
        if (requests != null) {
            report(requests);
        }
    }

    public static void flush(StatKey<?> key) {
        commit(key);
    }

    public static void report(WupRequest... requests) {
        if (requests == null || requests.length == 0) {
            return;
        }
        WupMaster.create(StatMaster.class.hashCode(), requests).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
            }
        });
    }

    public static void report(StatKey<?> key, WupRequest[] requests) {
        report(requests);
    }

    public static void send(WupRequest request) {
        report(request);
    }
}
