package com.bi.baseapi.service.image;

import com.bi.basesdk.image.ImageServiceImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IImageService: builds its @ServiceRegister implementation, ImageServiceImpl. */
public final class IImageService$$AxisBinder implements AxisProvider<IImageService> {
  @Override
  public IImageService buildAxisPoint(Class<IImageService> point) {
    return new ImageServiceImpl();
  }
}
