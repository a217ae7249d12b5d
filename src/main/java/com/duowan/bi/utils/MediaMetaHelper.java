/*
 * Creates and releases one MediaMetadataRetriever when the class is first loaded, through the
 * static block calling the private constructor; any failure in release is ignored.
 */
package com.duowan.bi.utils;

import android.media.MediaMetadataRetriever;

public class MediaMetaHelper {

    static {
        new MediaMetaHelper();
    }

    public static class Holder {
    }

    private MediaMetaHelper() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.release();
        } catch (Exception e) {
        }
    }
}
