// Stand-in for the YY video SDK (not served): reads a recorded draft's video and audio samples back into the recorder's data managers; there is no demuxer here, so open() only checks the file and nothing is read.
package com.ycloud.datamanager;

import java.io.File;

public class MediaDataExtractor {
    public enum MediaDataType {
        MEDIA_DATA_TYPE_VIDEO, MEDIA_DATA_TYPE_AUDIO
    }

    private String path;

    /** 0 when the file can be read, -1 otherwise. */
    public int open(String path) {
        this.path = path;
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    public void extract(MediaDataType type) {
    }

    public void release() {
        path = null;
    }
}
