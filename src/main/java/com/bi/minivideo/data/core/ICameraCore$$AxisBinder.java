package com.bi.minivideo.data.core;

import com.bi.minivideo.core.CameraCoreImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of ICameraCore: builds its @ServiceRegister implementation, CameraCoreImpl. */
public final class ICameraCore$$AxisBinder implements AxisProvider<ICameraCore> {
  @Override
  public ICameraCore buildAxisPoint(Class<ICameraCore> point) {
    return new CameraCoreImpl();
  }
}
