/*
 * Logs a warning for any response body larger than a configured size, whatever the response's
 * content type.
 */
package com.bi.basesdk.http.event;

import com.yy.mobile.util.log.MLog;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 监控图片大小
 */
public class ImageSizeEventListener extends EventListener {

  private long maxImageBytes;

  public ImageSizeEventListener(int maxImageSizeKb) {
    // Converts kilobytes to bytes by shifting left ten bits, so 300 KB becomes 307200 bytes. Only
    // bodies strictly above that size trigger the warning.
    maxImageBytes = maxImageSizeKb << 10;
  }

  @Override
  public void responseBodyEnd(Call call, long byteCount) {
    super.responseBodyEnd(call, byteCount);
    if (byteCount > maxImageBytes) {
      MLog.warn("ImageSizeMonitor", "Warning!!! Image Over Size! %s , %s", call.request().url(), byteCount);
    }
  }
}
