package com.bi.basesdk.hiido;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IHiidoStatisticCore: builds its @ServiceRegister implementation, HiidoStatisticCoreImpl. */
public final class IHiidoStatisticCore$$AxisBinder implements AxisProvider<IHiidoStatisticCore> {
  @Override
  public IHiidoStatisticCore buildAxisPoint(Class<IHiidoStatisticCore> point) {
    return new HiidoStatisticCoreImpl();
  }
}
