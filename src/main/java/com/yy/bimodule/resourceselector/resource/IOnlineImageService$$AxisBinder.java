package com.yy.bimodule.resourceselector.resource;

import com.dralavo.videoeditor.OnlineImagePickerImpl;

import tv.athena.core.axis.AxisProvider;

/** The Axis binder of IOnlineImageService: builds its @ServiceRegister implementation, OnlineImagePickerImpl. */
public final class IOnlineImageService$$AxisBinder implements AxisProvider<IOnlineImageService> {
  @Override
  public IOnlineImageService buildAxisPoint(Class<IOnlineImageService> point) {
    return new OnlineImagePickerImpl();
  }
}
