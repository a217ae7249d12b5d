/*
 * Callback for preview start, given a pre-start flag, and for upgrade requests.
 */
package com.yy.bi.videoeditor.ui;

public interface OnPreviewListener {

    void onStartPreview(boolean preStart);

    void onCallUpgrade();
}
