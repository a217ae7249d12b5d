/*
 * A LoadTask whose request is a plain GET of url. Its load streams the response body into filePath
 * + ".tmp" on the engine's worker thread, updating the progress field that
 * LoadingEngine.getProgress reads. It then moves the temporary file over filePath and returns that
 * path as the success result.
 */
package com.duowan.bi.bibaselib.fileloader;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url to filePath (through filePath + ".tmp", so a broken download leaves no file).
 */
public class DownloadTask extends LoadingEngine.LoadTask {

    public DownloadTask(OkHttpClient client, LoadingEngine engine, Handler handler, String filePath, String url, boolean isLoadInMainThread, FileLoadListener listener) {
        super(client, engine, handler, filePath, url, isLoadInMainThread, listener);
    }

    @Override
    Request request() {
        return new Request.Builder().url(url).build();
    }

    @Override
    String load(Call call) throws IOException {
        File target = new File(filePath);
        // The parent is taken from the absolute path, so a relative filePath still gets its folder
        // created; an unwritable folder shows up as the FileOutputStream's IOException.
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = new File(filePath + ".tmp");
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            // A non-2xx status is thrown as text such as "HTTP 404", which LoadTask.run passes to
            // onLoadFailed.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // contentLength is -1 when the server sends none, and progress then stays
                    // unchanged; with a known size, 32768 of 131072 bytes gives 25.
                    if (total > 0) {
                        progress = (int) (done * 100 / total);
                    }
                }
            }
        }
        // The old file is deleted first because how renameTo treats an existing target depends on
        // the platform.
        target.delete();
        if (!tmp.renameTo(target)) {
            throw new IOException("can't write " + filePath);
        }
        return filePath;
    }
}
