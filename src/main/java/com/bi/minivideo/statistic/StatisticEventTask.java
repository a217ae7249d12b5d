/*
 * Calls StatisticManager.reportEvent with its args when run.
 */
package com.bi.minivideo.statistic;

final class StatisticEventTask implements Runnable {
    String[] args;

    @Override
    public void run() {
        StatisticManager.reportEvent(args);
    }
}
