package com.bi.baseapi.service.login;

import com.duowan.bi.account.login.LoginServiceImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of ILoginService: builds its @ServiceRegister implementation, LoginServiceImpl. */
public final class ILoginService$$AxisBinder implements AxisProvider<ILoginService> {
  @Override
  public ILoginService buildAxisPoint(Class<ILoginService> point) {
    return new LoginServiceImpl();
  }
}
