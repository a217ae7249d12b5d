package com.bi.minivideo.main.camera.edit;

/**
 * What the user does in the publish dialog: pick another cover, or publish (privately or not,
 * also saving to the gallery or not, with the text).
 */
public interface OnPublishCallback {
    void chooseCover();

    void onPublishClick(boolean isPrivate, boolean saveLocal, String publishText);
}
