package com.bi.minivideo.main.camera.edit;

/**
 * What the edit screen is told by its publish part: pick another cover, or publish (privately
 * or not, also saving to the gallery or not, with the text).
 */
public interface OnPublishClickListener {
    void chooseCover();

    void onPublishClick(boolean isPrivate, boolean saveLocal, String publishText);
}
