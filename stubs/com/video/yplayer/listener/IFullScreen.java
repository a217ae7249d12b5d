// Stand-in for the YPlayer video player library (not served): an activity names the views to hide while a video is full screen.
package com.video.yplayer.listener;

import android.view.View;

public interface IFullScreen {
    View[] getViewsOnFullScreen();
}
