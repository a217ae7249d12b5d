package com.bi.baseapi.music.service;

import com.bi.minivideo.main.uploadedmusic.UploadedMusicService;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IUploadedMusicService: builds its @ServiceRegister implementation, UploadedMusicService. */
public final class IUploadedMusicService$$AxisBinder implements AxisProvider<IUploadedMusicService> {
  @Override
  public IUploadedMusicService buildAxisPoint(Class<IUploadedMusicService> point) {
    return new UploadedMusicService();
  }
}
