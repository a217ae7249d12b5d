// Stand-in for the YY video SDK's audio reader (not served): it would decode a music file to PCM (44.1 kHz, stereo, 16 bit); there is no decoder here, so read() gives no data (0 bytes), as at the end of the file.
package com.ycloud.audio;

public class AudioPlayer {
    private String path;
    private long startMs;
    private long lengthMs;
    private boolean loop;
    private long positionMs;

    public AudioPlayer(int bufferSize) {
    }

    /** lengthMs -1 means to the end. */
    public void setDataSource(String path, long startMs, long lengthMs, boolean loop) {
        this.path = path;
        this.startMs = startMs;
        this.lengthMs = lengthMs;
        this.loop = loop;
    }

    public void seek(long positionMs) {
        this.positionMs = positionMs;
    }

    /** Reads up to length bytes of PCM from positionMs into buffer; gives the bytes read. */
    public int read(byte[] buffer, int length, long positionMs) {
        this.positionMs = positionMs;
        return 0;
    }

    public void release() {
        path = null;
    }
}
