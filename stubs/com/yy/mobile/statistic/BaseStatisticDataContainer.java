// Replacement for the YY mobile statistics container (not served), written from its callers.
package com.yy.mobile.statistic;

import com.yy.mobile.http.download.FixedSizeList;
import com.yy.mobile.util.log.MLog;

/** Keeps the latest statistic samples added to it (at most 100); made by class through its no-argument constructor. */
public abstract class BaseStatisticDataContainer {
    private final FixedSizeList<Object> data = new FixedSizeList<>(100);

    public void addData(Object item) {
        data.add(item);
        MLog.debug(getClass().getSimpleName(), "addData %s", item);
    }
}
