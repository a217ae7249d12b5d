// Stand-in for the YY video SDK (not served): the renderer asks the app for extra frame data (never, as nothing renders here).
package com.ycloud.api.videorecord;

import com.ycloud.ymrmodel.MediaSampleExtraInfo;

public interface IMediaInfoRequireListener {
    void onRequireMediaInfo(MediaSampleExtraInfo info);

    void onRequireMediaInfo(MediaSampleExtraInfo info, long time);
}
