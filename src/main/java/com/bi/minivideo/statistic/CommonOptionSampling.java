/*
 * Records one timed operation. When the timer runs out while sampling is running, it stores the
 * key, the network name, the event time and the cost computed by the superclass. sendToContainer
 * then adds the current uid and puts a copy into the StatisticNewDataContainer, but only for a
 * cost strictly between 0 and 30000. Gson serializes the exposed fields under their SerializedName
 * keys.
 */
package com.bi.minivideo.statistic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.statistic.DurationStatisticDataModel;
import com.yy.mobile.statistic.StatisticNewDataContainer;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.log.MLog;

import com.bi.basesdk.app.AppContextHolder;

/**
 * 一次操作的耗时采样，超时结束后送入统计数据容器
 */

public class CommonOptionSampling extends DurationStatisticDataModel {


    @Override
    protected String getActionName() {
        return "CommonOptionSampling";
    }


    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("uid")
    @Expose
    private long uid;
    @SerializedName("network")
    @Expose
    private String network;
    @SerializedName("cost")
    @Expose
    private long cost;
    @SerializedName("eventtime")
    @Expose
    private long eventTime;


    public CommonOptionSampling() {
        super();


    }


    /**
     * Subclasses can override this to supply the key that onTimeout stores.
     */
    protected String getKey() {
        return key;
    }

    @Override
    protected long onTimeout() {
        if (!isRunning()) {
            // When not running, nothing is sampled and the fields keep their values.
            return 0;
        }
        key = getKey();
        network = NetworkUtils.getNetworkName(BasicConfig.getInstance().getAppContext());
        eventTime = System.currentTimeMillis();
        // The cost is whatever the superclass's timeout computes.
        cost = super.onTimeout();
        // Returns 0 no matter what cost was measured.
        return 0;
    }

    @Override
    protected void sendToContainer() {
        try {
            uid = AppContextHolder.getUid();
            MLog.info("Stub", getKey() + " end timecost=" + cost);
            // Example: a cost of 1200 is kept; 0 or 30000 or more is dropped.
            if (0 < cost && cost < 30000) {
                StatisticNewDataContainer statisticDataContainer = StatisticManager.getInstance().
                        getDataContainer(StatisticNewDataContainer.class);
                // A clone is added so the container keeps a copy and not this object.
                statisticDataContainer.addData(clone());
            }
        } catch (CloneNotSupportedException e) {
            MLog.error("CostCommonOptionSampling", e);
        }

    }


    @Override
    public String toString() {
        return " key =" + key
                + " uid =" + uid
                + " network =" + network
                + " cost =" + cost
                + " eventtime =" + eventTime
                ;
    }
}
