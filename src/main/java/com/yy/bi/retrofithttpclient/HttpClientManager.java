package com.yy.bi.retrofithttpclient;

import android.util.Pair;

import com.yy.bi.retrofithttpclient.callback.HttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP. A file is written to a side file first and moved into place when it
 * is complete, so a failed download leaves no half file at the target.
 */
public class HttpClientManager {

    private static final HttpClientManager INSTANCE = new HttpClientManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads url to outputPath; the callback gets (tag, outputPath) on success, on the
     * download's own thread.
     */
    public void downloadFile(String url, String tag, String outputPath, HttpCallback<Pair<String, String>> callback) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = new File(outputPath);
                File part = new File(outputPath + ".part");
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        throw new IOException("HTTP " + r.code() + " for " + url);
                    }
                    File dir = target.getParentFile();
                    if (dir != null && !dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot make " + dir);
                    }
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    if (target.exists() && !target.delete() || !part.renameTo(target)) {
                        throw new IOException("cannot move the download to " + outputPath);
                    }
                } catch (Exception e) {
                    part.delete();
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(new Pair<>(tag, outputPath));
            }
        });
    }
}
