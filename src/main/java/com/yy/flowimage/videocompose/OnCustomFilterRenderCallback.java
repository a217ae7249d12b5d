package com.yy.flowimage.videocompose;

/**
 * Draws a frame inside the custom filter (type 330).
 */
public interface OnCustomFilterRenderCallback {

    /**
     * Draws into the framebuffer curFbo (texW x texH). Returns true when it drew, so the filter
     * passes on its framebuffer's texture; false keeps the input texture.
     */
    boolean onFilterDrawFrame(int texId, int texW, int texH, int curFbo, long presentTimeUs);

    void onFilterDestroy();
}
