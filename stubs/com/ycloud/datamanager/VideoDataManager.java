// Stand-in for the YY video SDK (not served): the recorder's store of video samples; none are kept here, the calls keep only whether a writer holds the store.
package com.ycloud.datamanager;

public final class VideoDataManager {
    private static final VideoDataManager INSTANCE = new VideoDataManager();

    private boolean writing;

    private VideoDataManager() {
    }

    public static VideoDataManager getInstance() {
        return INSTANCE;
    }

    /** Drops every sample. */
    public synchronized void clear() {
    }

    public synchronized void lockWrite() {
        writing = true;
    }

    public synchronized void unlockWrite() {
        writing = false;
    }
}
