package com.bi.basesdk.hiido;

import java.util.Map;

/**
 * Sends statistics events to the Hiido statistics SDK (looked up through Axis).
 */
public interface IHiidoStatisticCore {

    void sendEventStatistic(long uid, String eventId, String label);

    /**
     * properties: the event's key/value pairs.
     */
    void sendEventStatistic(long uid, String eventId, String label, Map<String, String> properties);

    /**
     * The device id the SDK reports under.
     */
    String getHdid();
}
