// Stand-in for the YY video SDK (not served): hears a recording start, go on and stop.
package com.ycloud.api.videorecord;

public interface IVideoRecordListener {
    void onProgress(float progress);

    void onStart(boolean success);

    void onStop(boolean success);
}
