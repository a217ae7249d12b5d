/*
 * A LoadTask that POSTs a multipart form to url. Each externParams entry becomes a text field,
 * followed by the file at filePath as the part "file", sent under its own name and typed
 * application/octet-stream. load sends the form and returns the whole response body as a string,
 * which becomes the onLoadSuccess result.
 */
package com.duowan.bi.bibaselib.fileloader;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts filePath to url as the multipart part "file", with externParams as form fields; the
 * server's answer is the result.
 */
class UploadTask extends LoadingEngine.LoadTask {

    private final Map<String, String> externParams;

    UploadTask(OkHttpClient client, LoadingEngine engine, Handler handler, String filePath, String url, Map<String, String> externParams, boolean isLoadInMainThread, FileLoadListener listener) {
        super(client, engine, handler, filePath, url, isLoadInMainThread, listener);
        this.externParams = externParams;
    }

    @Override
    Request request() {
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // With null params, only the file part is sent.
        if (externParams != null) {
            for (Map.Entry<String, String> param : externParams.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // The file is read when the body is written, during call.execute in load, so a missing
        // file fails there as an IOException.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return new Request.Builder().url(url).post(body.build()).build();
    }

    @Override
    String load(Call call) throws IOException {
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            // A non-2xx answer reaches onLoadFailed as "HTTP " plus the code; body.string reads
            // the whole answer into memory.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            return body.string();
        }
    }
}
