package com.bi.baseapi.config;

import com.bi.basesdk.config.ForeBackgroundCoreImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IForeBackgroundCore: builds its @ServiceRegister implementation, ForeBackgroundCoreImpl. */
public final class IForeBackgroundCore$$AxisBinder implements AxisProvider<IForeBackgroundCore> {
  @Override
  public IForeBackgroundCore buildAxisPoint(Class<IForeBackgroundCore> point) {
    return new ForeBackgroundCoreImpl();
  }
}
