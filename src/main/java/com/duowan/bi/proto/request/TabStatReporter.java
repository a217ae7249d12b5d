package com.duowan.bi.proto.request;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Counts the time each main tab and each page is shown, and reports it as the events "TabStat"
 * and "PageStat" ("index:seconds,index:seconds").
 */
public class TabStatReporter {
    private static final Times tabs = new Times();
    private static final Times pages = new Times();

    private static final class Times {
        /** Shown since (elapsed ms), by index. */
        final SparseArray<Long> shownAt = new SparseArray<Long>();
        /** Shown for (ms), by index. */
        final SparseArray<Long> total = new SparseArray<Long>();

        void show(int index) {
            shownAt.put(index, SystemClock.elapsedRealtime());
        }

        void hide(int index) {
            Long since = shownAt.get(index);
            if (since != null) {
                shownAt.remove(index);
                total.put(index, total.get(index, 0L) + SystemClock.elapsedRealtime() - since);
            }
        }

        /** "index:seconds,..." of the time counted so far, which starts over; null when none. */
        String take() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < total.size(); i++) {
                long seconds = total.valueAt(i) / 1000;
                if (seconds > 0) {
                    sb.append(sb.length() > 0 ? "," : "").append(total.keyAt(i)).append(':').append(seconds);
                }
            }
            total.clear();
            return sb.length() > 0 ? sb.toString() : null;
        }
    }

    public static synchronized void onTabShow(int tabIndex) {
        tabs.show(tabIndex);
    }

    public static synchronized void onTabHide(int tabIndex) {
        tabs.hide(tabIndex);
    }

    public static synchronized void reportResume(int pageId) {
        pages.show(pageId);
    }

    public static synchronized void reportPause(int pageId) {
        pages.hide(pageId);
    }

    /** Reports the time counted so far (tabs and pages still shown count from their next hide). */
    public static synchronized void report() {
        String tabTimes = tabs.take();
        if (tabTimes != null) {
            ReportEventCall.reportEventWithContent("TabStat", tabTimes);
        }
        String pageTimes = pages.take();
        if (pageTimes != null) {
            ReportEventCall.reportEventWithContent("PageStat", pageTimes);
        }
    }
}
