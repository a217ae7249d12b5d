package com.bi.baseapi.music.service;

import com.dralavo.musicstore.MusicStoreServiceImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IMusicStoreService: builds its @ServiceRegister implementation, MusicStoreServiceImpl. */
public final class IMusicStoreService$$AxisBinder implements AxisProvider<IMusicStoreService> {
  @Override
  public IMusicStoreService buildAxisPoint(Class<IMusicStoreService> point) {
    return new MusicStoreServiceImpl();
  }
}
