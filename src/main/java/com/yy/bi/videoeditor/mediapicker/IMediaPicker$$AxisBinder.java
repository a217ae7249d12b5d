/*
 * Builds the IMediaPicker implementation, returning a new MediaPickerImpl on every request.
 */
package com.yy.bi.videoeditor.mediapicker;

import com.dralavo.videoeditor.MediaPickerImpl;

import tv.athena.core.axis.AxisProvider;

public final class IMediaPicker$$AxisBinder implements AxisProvider<IMediaPicker> {
  @Override
  public IMediaPicker buildAxisPoint(Class<IMediaPicker> paramClass) {
    return new MediaPickerImpl();
  }
}
