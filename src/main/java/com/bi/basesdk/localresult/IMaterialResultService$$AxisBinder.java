package com.bi.basesdk.localresult;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IMaterialResultService: builds its @ServiceRegister implementation, MaterialResultServiceImpl. */
public final class IMaterialResultService$$AxisBinder implements AxisProvider<IMaterialResultService> {
  @Override
  public IMaterialResultService buildAxisPoint(Class<IMaterialResultService> point) {
    return new MaterialResultServiceImpl();
  }
}
