package com.yy.commonutil.util;

import java.io.File;

/**
 * Callbacks of the image loader.
 */
public class ImageCallbacks {

    /**
     * Gets the cached file of the image at url; file is null when there is none.
     */
    public interface ImageCallback {
        void onResult(String url, File file);
    }
}
