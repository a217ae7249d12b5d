// Stand-in for the YY video SDK (not served): what a media job tells while it runs: progress, end, error and extra facts.
package com.ycloud.api.process;

public interface IMediaListener {
    void onProgress(float progress);

    void onEnd();

    void onError(int errorType, String error);

    void onExtraInfo(int extraInfoType, String info);
}
