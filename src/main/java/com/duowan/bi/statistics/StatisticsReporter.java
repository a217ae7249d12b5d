/*
 * Sends times events to Hiido for the user whose uid UserModel gives at each call, with either one
 * label made by joining the given labels or a Property of string values. The other methods only
 * forward to the first or third report.
 */
package com.duowan.bi.statistics;

import android.text.TextUtils;

import com.duowan.bi.model.UserModel;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.Map;

/**
 * Counts events with the Hiido statistics SDK: an event id with labels (joined with "_"), or with
 * named properties. The names are the ones the screens call.
 */
public class StatisticsReporter {

    public static void report(String eventId, String... labels) {
        // Labels a and b give the label a_b.
        HiidoSDK.instance().reportTimesEvent(UserModel.getUid(), eventId, TextUtils.join("_", labels));
    }

    public static void report(String eventId, Property property) {
        // A Property report is sent with an empty label.
        HiidoSDK.instance().reportTimesEvent(UserModel.getUid(), eventId, "", property);
    }

    public static void report(String eventId, String label, Map<String, String> extInfo) {
        Property property = new Property();
        // A null map still sends the event, with an empty Property.
        if (extInfo != null) {
            for (Map.Entry<String, String> e : extInfo.entrySet()) {
                property.putString(e.getKey(), e.getValue());
            }
        }
        HiidoSDK.instance().reportTimesEvent(UserModel.getUid(), eventId, label, property);
    }

    public static void reportEvent(String eventId, String... labels) {
        report(eventId, labels);
    }

    public static void reportEvent(String eventId, String label, Map<String, String> extInfo) {
        report(eventId, label, extInfo);
    }

    public static void onEvent(String eventId, String... labels) {
        report(eventId, labels);
    }

    public static void onPageEvent(String eventId, String... labels) {
        report(eventId, labels);
    }
}
