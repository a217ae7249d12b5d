package com.bi.basesdk.audio;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.mediarecord.MediaBase;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cuts a part of an audio file into a new file with the video SDK's ffmpeg, off the calling thread; the media
 * listener hears progress, end or error.
 */
public class AudioClipper extends MediaBase {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AudioClipper");
        thread.setDaemon(true);
        return thread;
    });
    private int listenersSet;
    private int clipsAsked;

    @Override
    public synchronized void setMediaListener(IMediaListener listener) {
        super.setMediaListener(listener);
        listenersSet++;
        notifyAll();
    }

    /**
     * @param startS    where the part starts, seconds
     * @param durationS how long it is, seconds
     */
    public void clip(String inputPath, float startS, int durationS, String outputPath) {
        String command = String.format(Locale.US, "ffmpeg -y -ss %.3f -t %d -i \"%s\" \"%s\"",
                startS, durationS, inputPath, outputPath);
        int clip;
        synchronized (this) {
            clip = ++clipsAsked;
        }
        executor.execute(() -> {
            // A listener handed in from another thread after the clip was asked is waited for a little
            synchronized (this) {
                long end = System.currentTimeMillis() + 2000;
                for (long left = 2000; listenersSet < clip && left > 0; left = end - System.currentTimeMillis()) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            executeCmd(command);
        });
    }

    @Override
    public void release() {
        executor.shutdownNow();
        super.release();
    }
}
