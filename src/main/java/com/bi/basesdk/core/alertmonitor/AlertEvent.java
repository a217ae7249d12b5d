package com.bi.basesdk.core.alertmonitor;

/**
 * A failure worth an alert in the monitoring.
 */
public class AlertEvent {

    /**
     * The kind of function that failed.
     */
    public enum AlertEventErrorType {
        TRANSCODE,
        SNAPSHOT,
        RECORD,
        EXPORT
    }
}
