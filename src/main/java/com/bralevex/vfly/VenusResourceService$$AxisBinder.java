package com.bralevex.vfly;

import com.midaza.venus.imp.VenusResourceServiceImp;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of VenusResourceService: builds its @ServiceRegister implementation, VenusResourceServiceImp. */
public final class VenusResourceService$$AxisBinder implements AxisProvider<VenusResourceService> {
  @Override
  public VenusResourceService buildAxisPoint(Class<VenusResourceService> point) {
    return new VenusResourceServiceImp();
  }
}
