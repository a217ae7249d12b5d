// Stand-in for the YY video SDK's microphone recorder (not served): there is no microphone here; a recording keeps time and, when stopped, writes that much silence as AAC (ADTS, 44.1 kHz mono) to the output file, then tells the listener it stopped (4), or could not write the file (2).
package com.ycloud.mediarecord;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ycloud.api.videorecord.MediaRecordErrorListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioRecorder {
    public static final int ERROR_CREATE_FILE = 2;
    public static final int INFO_RECORD_STOPPED = 4;

    /** Where the raw take is kept while recording (set by the dubbing screen, by reflection); nothing is kept here. */
    private static String RAW_AUDIO_FILE;

    /** An ADTS header (AAC-LC, 44.1 kHz, mono, 11-byte frame) and a silent frame of 1024 samples. */
    private static final byte[] SILENT_FRAME = {
            (byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x00, 0x00, 0x00, 0x07};
    private static final int SAMPLE_RATE = 44100;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaRecordErrorListener listener;
    private String outputFile;
    private long startedAt = -1;

    public void setInfoErrorListener(MediaRecordErrorListener listener) {
        this.listener = listener;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public synchronized void startRecord() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    /** True while recording. */
    public synchronized boolean getRecordState() {
        return startedAt >= 0;
    }

    public synchronized void stopRecord() {
        if (startedAt < 0) {
            return;
        }
        long durationMs = SystemClock.uptimeMillis() - startedAt;
        startedAt = -1;
        int what = INFO_RECORD_STOPPED;
        try {
            writeSilence(outputFile, durationMs);
        } catch (IOException e) {
            what = ERROR_CREATE_FILE;
        }
        MediaRecordErrorListener target = listener;
        int answer = what;
        if (target != null) {
            main.post(() -> target.onVideoRecordError(answer, outputFile));
        }
    }

    private static void writeSilence(String path, long durationMs) throws IOException {
        if (path == null) {
            throw new IOException("no output file");
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent);
        }
        long frames = Math.max(1, durationMs * SAMPLE_RATE / 1024 / 1000);
        try (OutputStream os = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) {
                os.write(SILENT_FRAME);
            }
        }
    }
}
