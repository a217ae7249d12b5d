// Stand-in for the YY video SDK (not served): the recorder's store of audio samples; none are kept here, the calls keep only whether a writer holds the store.
package com.ycloud.datamanager;

public final class AudioDataManager {
    private static final AudioDataManager INSTANCE = new AudioDataManager();

    private boolean writing;

    private AudioDataManager() {
    }

    public static AudioDataManager getInstance() {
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
