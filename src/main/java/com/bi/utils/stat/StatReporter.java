package com.bi.utils.stat;

import com.bi.utils.HiidoReporter;

import java.util.Map;

/**
 * Reports a counted statistics event with its properties.
 */
public class StatReporter {
    public static void report(String eventId, String label, Map<String, String> properties) {
        HiidoReporter.INSTANCE.reportEvent(eventId, label, properties);
    }
}
