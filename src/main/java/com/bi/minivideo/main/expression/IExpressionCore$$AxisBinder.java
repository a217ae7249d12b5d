package com.bi.minivideo.main.expression;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IExpressionCore: builds ExpressionCoreImpl. */
public final class IExpressionCore$$AxisBinder implements AxisProvider<IExpressionCore> {
  @Override
  public IExpressionCore buildAxisPoint(Class<IExpressionCore> point) {
    return new ExpressionCoreImpl();
  }
}
