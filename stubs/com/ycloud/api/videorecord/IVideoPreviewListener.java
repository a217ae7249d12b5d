// Stand-in for the YY video SDK (not served): hears the camera preview start.
package com.ycloud.api.videorecord;

public interface IVideoPreviewListener {
    void onStart();
}
