package com.duowan.bi.statistics;

import android.text.TextUtils;

import com.bi.basesdk.pojo.BrowserBean;
import com.yy.hiidostatis.api.HiidoSDK;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Exposure ("browse") statistics of list items. Visible items are queued by id; an id is reported
 * once per app run. The queue is sent as Hiido times events when it reaches {@link #BATCH_SIZE} or
 * on {@link #flush()} (the home list calls it when it stops being shown). Beans without an event id
 * (ad slots) are only de-duplicated: the ad SDKs count their own impressions.
 */
public class BrowserStatistics {

    public static final int BATCH_SIZE = 20;

    private static final BrowserStatistics INSTANCE = new BrowserStatistics();

    private final Map<String, BrowserBean> pending = new LinkedHashMap<>();
    private final Set<String> reported = new HashSet<>();

    public static BrowserStatistics getInstance() {
        return INSTANCE;
    }

    public synchronized void reportBrowsers(Map<String, BrowserBean> beans) {
        if (beans == null) {
            return;
        }
        for (Map.Entry<String, BrowserBean> e : beans.entrySet()) {
            String id = e.getKey();
            if (id != null && e.getValue() != null && !reported.contains(id)) {
                pending.put(id, e.getValue());
            }
        }
        if (pending.size() >= BATCH_SIZE) {
            flush();
        }
    }

    public synchronized void flush() {
        for (Map.Entry<String, BrowserBean> e : pending.entrySet()) {
            BrowserBean bean = e.getValue();
            reported.add(e.getKey());
            if (TextUtils.isEmpty(bean.getEid())) {
                continue;
            }
            try {
                HiidoSDK.instance().reportTimesEvent(bean.getUid(), bean.getEid(),
                        bean.getLabId() == null ? "" : bean.getLabId(), bean.getProperty());
            } catch (Exception ignored) {
                // statistics must never break the list
            }
        }
        pending.clear();
    }
}
