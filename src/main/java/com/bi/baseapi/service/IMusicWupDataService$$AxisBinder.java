package com.bi.baseapi.service;

import com.duowan.bi.music.IMusicWupDataServiceImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IMusicWupDataService: builds the app's implementation, IMusicWupDataServiceImpl. */
public final class IMusicWupDataService$$AxisBinder implements AxisProvider<IMusicWupDataService> {
  @Override
  public IMusicWupDataService buildAxisPoint(Class<IMusicWupDataService> point) {
    return new IMusicWupDataServiceImpl();
  }
}
