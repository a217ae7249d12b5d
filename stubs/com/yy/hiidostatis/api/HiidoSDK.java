// Stand-in for the Hiido analytics SDK (not served): accepts every report and sends nothing.
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;

import com.yy.hiidostatis.defs.obj.Property;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public void appRun() {
    }

    /** The stand-in has no device id. */
    public String getHdid(Context context) {
        return "";
    }

    public void onResume(long uid, Activity activity) {
    }

    public void onPause(Activity activity, PageActionReportOption option) {
    }

    public void reportTimesEvent(long uid, String eventId) {
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
    }

    public void reportCount(int scode, String uri, String countName, long count) {
    }

    public void reportCount(int scode, String uri, String countName, long count, int times) {
    }

    public void reportReturnCode(int scode, String uri, long timeConsumption, String code) {
    }

    public void reportStatisticContent(String act, StatisContent content) {
    }

    public void reportStatisticContentTemporary(String act, StatisContent content) {
    }
}
