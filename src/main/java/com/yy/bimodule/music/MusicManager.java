/*
 * Runs track downloads for the chooser as a process-wide singleton. download registers the item
 * under its url, marks it downloading, starts a 200 ms progress poll on the main looper and hands
 * the url to the file loader. The loader's success or failure callback then clears the entry, sets
 * the final state and tells every listener. init must run first so the loader has its HTTP client.
 * release cancels every url still registered and drops the listeners and pending polls.
 */
package com.yy.bimodule.music;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duowan.bi.bibaselib.fileloader.FileLoadListener;
import com.yy.bimodule.music.fileloader.MusicFileLoader;
import com.yy.bimodule.music.model.MusicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * The chooser's track downloads: each url downloads once to its file (MusicDownloadManager's path), the item's
 * state and progress follow it (1 downloading, 2 downloaded, 3 failed), and the listeners hear each step on the
 * main thread.
 */
public class MusicManager {
    private static final MusicManager INSTANCE = new MusicManager();

    public interface DownloadListener {
        void onDownloadStart(MusicItem item);

        void onDownloadError(MusicItem item, String message);

        void onDownloadProgress(MusicItem item, int progress);

        void onDownloadFinish(MusicItem item, String localPath);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Urls with a download in flight, mapped to their item. An entry lives from download until the
     * loader reports success or failure, and while it is there a second download of the same url
     * is refused.
     */
    private final Map<String, MusicItem> downloading = new ConcurrentHashMap<>();

    /** Opens the chooser's session: downloads go through the file loader, events under this screen's key. */
    public static void init(Context context) {
        MusicFileLoader.INSTANCE.initClient(context, new OkHttpClient());
        MusicEventDispatcher.getInstance().setKey(context.getClass().getName());
    }

    public static MusicManager getInstance() {
        return INSTANCE;
    }

    /** The file a track's url downloads to. */
    public static String getMusicFilePath(String url) {
        return MusicDownloadManager.getLocalPath(url);
    }

    public MusicItem getDownloadItem(String url) {
        return url == null ? null : downloading.get(url);
    }

    public void addDownloadListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void download(final MusicItem item) {
        final String url = item.getMusicUrl();
        // A null url cannot be downloaded, and a url already registered returns at once. So
        // calling download twice for one track starts one transfer and one poll.
        if (url == null || downloading.containsKey(url)) {
            return;
        }
        downloading.put(url, item);
        item.setState(1);
        item.setProgress(0);
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without breaking the loop.
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadStart(item);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The poll stops by itself once the url's entry is gone or belongs to another
                // item, or once the loader no longer reports the url loading. For example, after
                // success removes the entry, the next tick posts nothing more.
                if (downloading.get(url) == item && MusicFileLoader.INSTANCE.isLoading(url)) {
                    item.setProgress(MusicFileLoader.INSTANCE.getCurrentProg(url));
                    for (DownloadListener listener : new ArrayList<>(listeners)) {
                        listener.onDownloadProgress(item, item.getProgress());
                    }
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
        MusicFileLoader.INSTANCE.downloadFile(getMusicFilePath(url), url, new FileLoadListener() {
            @Override
            public void onLoadSuccess(String url, String localPath) {
                // The entry is removed before the listeners run, so a listener that calls download
                // again for this url starts a fresh transfer instead of being ignored.
                downloading.remove(url);
                item.setState(2);
                item.setProgress(100);
                item.setLocalPath(localPath);
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onDownloadFinish(item, localPath);
                }
            }

            @Override
            public void onLoadFailed(String url, String msg) {
                downloading.remove(url);
                item.setState(3);
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onDownloadError(item, msg);
                }
            }
        });
    }

    /** Ends the session: running downloads stop and nobody listens any more. */
    public void release() {
        // Cancels each url still registered. Clearing the listeners below means a late loader
        // callback has no one left to tell.
        for (String url : downloading.keySet()) {
            MusicFileLoader.INSTANCE.cancel(url);
        }
        downloading.clear();
        listeners.clear();
        // A null token removes every pending callback on this handler, including any progress
        // poll.
        handler.removeCallbacksAndMessages(null);
    }
}
