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
    }
}
