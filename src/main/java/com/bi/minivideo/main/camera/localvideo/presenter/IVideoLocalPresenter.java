package com.bi.minivideo.main.camera.localvideo.presenter;

import com.bi.minivideo.data.bean.VideoInfo;

/**
 * What the local import screen asks of its presenter.
 */
public interface IVideoLocalPresenter {

    VideoInfo getVideoInfo();

    void onBackPressed();

    void onDestroy();

    void videoTransCode(String outputPath);
}
