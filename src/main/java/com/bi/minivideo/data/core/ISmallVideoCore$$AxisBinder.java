package com.bi.minivideo.data.core;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of ISmallVideoCore: builds SmallVideoCoreImpl. */
public final class ISmallVideoCore$$AxisBinder implements AxisProvider<ISmallVideoCore> {
  @Override
  public ISmallVideoCore buildAxisPoint(Class<ISmallVideoCore> point) {
    return new SmallVideoCoreImpl();
  }
}
