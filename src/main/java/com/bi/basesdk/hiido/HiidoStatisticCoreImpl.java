/*
 * Forwards statistics to the HiidoSDK singleton: both sendEventStatistic overloads report a times
 * event for uid, and getHdid asks the SDK for the device id with the application context.
 */
package com.bi.basesdk.hiido;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.Map;

import tv.athena.annotation.ServiceRegister;
import tv.athena.util.RuntimeInfo;

/**
 * {@link IHiidoStatisticCore} on the Hiido SDK: each event is a times event.
 */
@ServiceRegister(serviceInterface = IHiidoStatisticCore.class)
public class HiidoStatisticCoreImpl implements IHiidoStatisticCore {

    @Override
    public void sendEventStatistic(long uid, String eventId, String label) {
        HiidoSDK.instance().reportTimesEvent(uid, eventId, label);
    }

    @Override
    public void sendEventStatistic(long uid, String eventId, String label, Map<String, String> properties) {
        Property property = new Property();
        // A null map still reports the event, with an empty Property.
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // Each pair is copied as a string property; the map itself is not passed on.
                property.putString(entry.getKey(), entry.getValue());
            }
        }
        HiidoSDK.instance().reportTimesEvent(uid, eventId, label, property);
    }

    @Override
    public String getHdid() {
        return HiidoSDK.instance().getHdid(RuntimeInfo.sAppContext);
    }
}
