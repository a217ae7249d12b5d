package com.bi.baseapi.statistics;

import com.bi.minivideo.statistics.StatisticsServiceImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IStatisticsService: builds its @ServiceRegister implementation, StatisticsServiceImpl. */
public final class IStatisticsService$$AxisBinder implements AxisProvider<IStatisticsService> {
  @Override
  public IStatisticsService buildAxisPoint(Class<IStatisticsService> point) {
    return new StatisticsServiceImpl();
  }
}
