/*
 * Downloads files with one shared OkHttp client. downloadFile enqueues a call and answers through
 * an HttpCallback, while download and downloadFiles wrap the blocking fetch in Observables that
 * run on the io scheduler. The tagged downloadFiles subscribes for the caller and keeps its
 * Disposable in a per-tag group, so cancel(tag) can dispose it. Each path writes to outputPath
 * plus ".part" and renames it over the target only after the whole body is read, deleting the side
 * file on failure. Progress and per-item callbacks are posted to the main thread through one
 * Handler, and the tag map is guarded by synchronizing on itself.
 */
package com.yy.bi.retrofithttpclient;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.yy.bi.retrofithttpclient.callback.HttpCallback;
import com.yy.bi.retrofithttpclient.callback.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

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

    /**
     * Created eagerly with the class, so every caller shares one client and one tag map.
     */
    private static final HttpClientManager INSTANCE = new HttpClientManager();

    /**
     * Connects within 30 s and waits up to 60 s between reads; no limit is set on the whole call,
     * so a long but steady download is not cut off.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * fetch runs on io threads, so listener calls are posted here to reach the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // the running batches started with a tag, so cancel(tag) can stop them
    private final Map<Object, CompositeDisposable> tagged = new HashMap<>();

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads url to outputPath; the callback gets (tag, outputPath) on success, on the
     * download's own thread.
     */
    public void downloadFile(String url, String tag, String outputPath, HttpCallback<Pair<String, String>> callback) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        // enqueue runs the call on OkHttp's own threads, so both callbacks arrive there and not on
        // the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = new File(outputPath);
                // Target a.mp4 is written as a.mp4.part until it is complete.
                File part = new File(outputPath + ".part");
                // try-with-resources closes the response whether writing succeeds or throws.
                try (Response r = response) {
                    // A non-2xx code becomes an IOException, so it takes the same cleanup path as
                    // a network error.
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
                        // read blocks until bytes arrive and returns -1 at the end of the body,
                        // which ends the loop.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    // && binds tighter than ||: the move fails when an old target exists and
                    // cannot be deleted, or when the rename fails, and either way the side file is
                    // removed below.
                    if (target.exists() && !target.delete() || !part.renameTo(target)) {
                        throw new IOException("cannot move the download to " + outputPath);
                    }
                } catch (Exception e) {
                    // Catches every Exception, including the IOExceptions thrown above, so the
                    // side file is deleted and onFailure runs once.
                    part.delete();
                    callback.onFailure(e);
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown inside it is not
                // reported through onFailure.
                callback.onSuccess(new Pair<>(tag, outputPath));
            }
        });
    }

    /**
     * Downloads url to path on an io thread when subscribed, and emits (url, path) once the file is
     * in place; listener (may be null) hears the progress (total, current bytes) on the main
     * thread, under its tag.
     */
    public Observable<Pair<String, String>> download(final String url, final String path, final HttpCallback<?> listener) {
        return Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<String, String>> emitter) {
                // Progress carries the listener's getTag() (its tag, else its url), or the
                // download url when neither is set.
                final Object tag = listener != null && listener.getTag() != null ? listener.getTag() : url;
                try {
                    // Passing the emitter lets fetch stop on dispose and cancel the HTTP call.
                    fetch(url, path, emitter, new ProgressSink() {
                        @Override
                        public void onBytes(final long total, final long current) {
                            if (listener != null) {
                                mainHandler.post(() -> listener.onProgress(tag, total, current));
                            }
                        }
                    });
                } catch (Exception e) {
                    // tryOnError drops the error when the subscriber has already disposed, which
                    // is how a cancelled download ends quietly.
                    emitter.tryOnError(e);
                    return;
                }
                // Emitted only after fetch has renamed the side file into place.
                emitter.onNext(new Pair<>(url, path));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads urls[i] to paths[i] one after another on an io thread when subscribed, and emits
     * the (url, path) pairs once all are in place; the first failure ends the batch. On the main
     * thread progressListener (may be null) hears the share of the batch done (0 to 1), and
     * itemCallback (may be null) each file's success or failure, tagged with its url.
     */
    public Observable<List<Pair<String, String>>> downloadFiles(final List<String> urls, final List<String> paths,
                                                               final ProgressListener<?> progressListener,
                                                               final HttpCallback<Pair<String, String>> itemCallback) {
        return Observable.create(new ObservableOnSubscribe<List<Pair<String, String>>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Pair<String, String>>> emitter) {
                final int count = urls.size();
                List<Pair<String, String>> done = new ArrayList<>();
                // Checking isDisposed before each file stops the batch between files; fetch checks
                // it within a file.
                for (int i = 0; i < count && !emitter.isDisposed(); i++) {
                    final String url = urls.get(i);
                    final int index = i;
                    try {
                        fetch(url, paths.get(i), emitter, new ProgressSink() {
                            @Override
                            public void onBytes(long total, long current) {
                                // With 3 files and the second (index 1) half done, this posts (1 +
                                // 0.5) / 3 = 0.5. fetch calls this only when total > 0, so the
                                // division is safe.
                                postTotalProgress(progressListener, (index + current / (float) total) / count);
                            }
                        });
                    } catch (final Exception e) {
                        if (itemCallback != null) {
                            mainHandler.post(() -> itemCallback.onItemFailure(url, e));
                        }
                        // The first failure ends the batch: files already finished stay on disk
                        // but are not emitted.
                        emitter.tryOnError(e);
                        return;
                    }
                    final Pair<String, String> item = new Pair<>(url, paths.get(i));
                    done.add(item);
                    if (itemCallback != null) {
                        mainHandler.post(() -> itemCallback.onItemSuccess(url, item));
                    }
                    // After file i completes this posts (i + 1) / count, so the last file posts 1.
                    postTotalProgress(progressListener, (index + 1f) / count);
                }
                // An empty urls list emits an empty list at once. After a dispose the loop ends
                // early, and these calls reach no one, because a disposed emitter drops them.
                emitter.onNext(done);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * As downloadFiles above, run here under tag (cancel(tag) stops it); progressListener hears the
     * end on the main thread.
     */
    public void downloadFiles(Object tag, List<String> urls, List<String> paths,
                              ProgressListener<List<Pair<String, String>>> progressListener,
                              HttpCallback<Pair<String, String>> itemCallback) {
        // One-element arrays let the anonymous classes below share the group and this
        // subscription's Disposable, which are known only at subscribe time.
        final CompositeDisposable[] group = new CompositeDisposable[1];
        final Disposable[] own = new Disposable[1];
        // observeOn moves the result and the error to the main thread; progress and item callbacks
        // are already posted there.
        downloadFiles(urls, paths, progressListener, itemCallback)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) {
                        // Several batches may share a tag. Each joins the tag's group, which is
                        // created on first use.
                        synchronized (tagged) {
                            CompositeDisposable g = tagged.get(tag);
                            if (g == null) {
                                g = new CompositeDisposable();
                                tagged.put(tag, g);
                            }
                            group[0] = g;
                            own[0] = d;
                            g.add(d);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        synchronized (tagged) {
                            // delete removes the Disposable without disposing it. The group leaves
                            // the map only when it is empty and still the mapped one, because
                            // cancel(tag) may have removed it and a newer batch may have mapped a
                            // new group.
                            group[0].delete(own[0]);
                            if (group[0].size() == 0 && tagged.get(tag) == group[0]) {
                                tagged.remove(tag);
                            }
                        }
                    }
                })
                .subscribe(progressListener);
    }

    /**
     * Stops the batches started under tag.
     */
    public void cancel(Object tag) {
        CompositeDisposable group;
        synchronized (tagged) {
            // The group is removed under the lock but disposed outside it, since each disposed
            // batch's doFinally takes the same lock.
            group = tagged.remove(tag);
        }
        if (group != null) {
            // Disposing also stops a running fetch, because the emitter's cancellable cancels its
            // HTTP call; later downloads under the same tag start a new group.
            group.dispose();
        }
    }

    private void postTotalProgress(final ProgressListener<?> listener, final float progress) {
        if (listener != null) {
            mainHandler.post(() -> listener.onTotalProgress(progress));
        }
    }

    /**
     * Lets download and downloadFiles turn byte counts into their own form of progress.
     */
    private interface ProgressSink {
        // total is the file's length in bytes, known (> 0) whenever this is called
        void onBytes(long total, long current);
    }

    /**
     * Downloads url to outputPath on this thread through a side file, telling sink each whole
     * percent; stops when the emitter is disposed.
     */
    private void fetch(String url, String outputPath, ObservableEmitter<?> emitter, ProgressSink sink) throws IOException {
        final Call call = client.newCall(new Request.Builder().url(url).build());
        // Registered before execute, so a dispose cancels the call and makes a blocked read throw.
        // In a batch, each file's call replaces the previous file's, which has finished by then.
        emitter.setCancellable(call::cancel);
        File target = new File(outputPath);
        File part = new File(outputPath + ".part");
        try (Response r = call.execute()) {
            if (!r.isSuccessful() || r.body() == null) {
                throw new IOException("HTTP " + r.code() + " for " + url);
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            // contentLength is -1 when the server sends no length; then no progress is reported,
            // because the check below needs total > 0.
            long total = r.body().contentLength();
            long current = 0;
            // Starting at -1 makes the first chunk always report: with a total of 1,000,000, 8192
            // bytes give 0% and are reported, and 16384 give 1%, which is reported again.
            int percent = -1;
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked once per chunk, so a dispose stops writing within one buffer; the
                    // IOException reaches the catch below, which deletes the side file.
                    if (emitter.isDisposed()) {
                        throw new IOException("cancelled: " + url);
                    }
                    out.write(buf, 0, n);
                    current += n;
                    // current * 100 is computed in long, so large files do not overflow before the
                    // division.
                    if (total > 0 && (int) (current * 100 / total) != percent) {
                        percent = (int) (current * 100 / total);
                        sink.onBytes(total, current);
                    }
                }
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot move the download to " + outputPath);
            }
        } catch (IOException e) {
            // Deletes the side file for an IOException, then rethrows it so the caller reports it.
            part.delete();
            throw e;
        }
    }
}
