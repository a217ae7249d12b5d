// Stand-in for the YY video SDK (not served): how the stand-in media jobs run: on a worker thread, writing their output by copying or joining the input, then progress 1 and end (or an error) to the listener.
package com.ycloud.api.process;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class MediaJobs {
    /** The error type every failed job reports. */
    public static final int ERROR_FAILED = -1;

    /** Stream formats whose files can be joined by putting their bytes one after another. */
    private static final String[] JOINABLE = {".ts", ".aac", ".mp3", ".pcm", ".raw", ".h264", ".264", ".adts"};

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "media-job");
        thread.setDaemon(true);
        return thread;
    });

    public interface Work {
        void run() throws IOException;
    }

    private MediaJobs() {
    }

    /** Runs the work now, on this thread, and tells the listener. True when it ended well. */
    public static boolean runNow(IMediaListener listener, Work work) {
        try {
            work.run();
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onError(ERROR_FAILED, String.valueOf(e.getMessage()));
            }
            return false;
        }
        if (listener != null) {
            listener.onProgress(1f);
            listener.onEnd();
        }
        return true;
    }

    /** A listener that passes each call to whatever listener the job has at that moment (none after it was cleared). */
    public static IMediaListener current(java.util.function.Supplier<IMediaListener> listener) {
        return new IMediaListener() {
            @Override
            public void onProgress(float progress) {
                IMediaListener now = listener.get();
                if (now != null) {
                    now.onProgress(progress);
                }
            }

            @Override
            public void onEnd() {
                IMediaListener now = listener.get();
                if (now != null) {
                    now.onEnd();
                }
            }

            @Override
            public void onError(int errorType, String error) {
                IMediaListener now = listener.get();
                if (now != null) {
                    now.onError(errorType, error);
                }
            }

            @Override
            public void onExtraInfo(int extraInfoType, String info) {
                IMediaListener now = listener.get();
                if (now != null) {
                    now.onExtraInfo(extraInfoType, info);
                }
            }
        };
    }

    /** Runs the work on a worker thread and tells the listener. */
    public static Future<?> start(IMediaListener listener, Work work) {
        return WORKER.submit(() -> runNow(listener, work));
    }

    public static void copy(String from, String to) throws IOException {
        join(java.util.Collections.singletonList(from), to);
    }

    /**
     * Writes the inputs to the output: joined byte by byte when every file is of a stream format
     * that allows it, a placeholder video as long as all of them when every input is one (writeVideo),
     * otherwise the first input alone (a container such as MP4 cannot be joined that way, and there
     * is no muxer here).
     */
    public static void join(List<String> inputs, String to) throws IOException {
        if (inputs == null || inputs.isEmpty()) {
            throw new IOException("no input");
        }
        boolean joinable = true;
        double seconds = 0;
        boolean placeholders = true;
        for (String input : inputs) {
            if (!new File(input).isFile()) {
                throw new IOException("input not found: " + input);
            }
            joinable &= isJoinable(input) && isJoinable(to);
            double length = placeholderDuration(new File(input));
            seconds += length;
            placeholders &= length > 0;
        }
        if (placeholders) {
            writeVideo(to, Math.round(seconds * 1000));
            return;
        }
        File out = prepare(to);
        try (OutputStream os = new FileOutputStream(out)) {
            for (String input : joinable ? inputs : inputs.subList(0, 1)) {
                if (new File(input).getCanonicalPath().equals(out.getCanonicalPath())) {
                    continue;
                }
                try (InputStream is = new FileInputStream(input)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = is.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static boolean isJoinable(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String suffix : JOINABLE) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** Writes a plain black image of the given size (JPEG, or PNG for a .png path). */
    public static void writeImage(String path, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        boolean png = path.toLowerCase(Locale.US).endsWith(".png");
        try (OutputStream os = new FileOutputStream(prepare(path))) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Writes a small placeholder MP4 of the given length: its type box, a movie header with the
     * duration (timescale 1000, which MediaProbe reads back) and an empty media data box.
     */
    public static void writeVideo(String path, long durationMs) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(68);
        b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
        b.putInt(36).put(ascii("moov")).putInt(28).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) durationMs);
        b.putInt(8).put(ascii("mdat"));
        try (OutputStream os = new FileOutputStream(prepare(path))) {
            os.write(b.array());
        }
    }

    /** The length in seconds of a placeholder MP4 that writeVideo made, else 0. */
    static double placeholderDuration(File file) {
        try {
            byte[] bytes = file.length() > 1024 ? new byte[0] : java.nio.file.Files.readAllBytes(file.toPath());
            int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            ByteBuffer b = ByteBuffer.wrap(bytes);
            return at < 0 || at + 24 > bytes.length || b.getInt(at + 16) <= 0 ? 0 : b.getInt(at + 20) / (double) b.getInt(at + 16);
        } catch (IOException e) {
            return 0;
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static File prepare(String path) throws IOException {
        if (path == null) {
            throw new IOException("no output path");
        }
        File out = new File(path);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent);
        }
        return out;
    }
}
