package com.bi.baseapi.service.watermark;

import com.bi.minivideo.expose.imagecapture.VideoWatermarkService;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IVideoWatermarkService: builds its @ServiceRegister implementation, VideoWatermarkService. */
public final class IVideoWatermarkService$$AxisBinder implements AxisProvider<IVideoWatermarkService> {
  @Override
  public IVideoWatermarkService buildAxisPoint(Class<IVideoWatermarkService> point) {
    return new VideoWatermarkService();
  }
}
