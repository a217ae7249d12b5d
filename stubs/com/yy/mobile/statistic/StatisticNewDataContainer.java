// Replacement for the YY mobile statistics container (not served), written from its callers.
package com.yy.mobile.statistic;

/** The container duration samples are sent to. */
public class StatisticNewDataContainer extends BaseStatisticDataContainer {
}
