package com.bralevex.vfly;

import com.midaza.venus.imp.VenusServiceImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of VenusService: builds its @ServiceRegister implementation, VenusServiceImpl. */
public final class VenusService$$AxisBinder implements AxisProvider<VenusService> {
  @Override
  public VenusService buildAxisPoint(Class<VenusService> point) {
    return new VenusServiceImpl();
  }
}
