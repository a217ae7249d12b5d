package com.bi.baseapi.share;

import androidx.fragment.app.FragmentManager;

/**
 * Share service (looked up through Axis): shows the share dialog for a published video.
 */
public interface IShareService {

    void showVideoShareDialog(FragmentManager fragmentManager, String videoUrl, String shareText, String coverUrl,
                              String title, long resId, String videoPath, long duration, int width, int height,
                              long uid, String watermarkPath, int source);
}
