/*
 * Reads the device's videos from the media store, newest first, and puts them into a list it
 * shares with its creator, then posts the list as a LocalMediaListEvent on the main handler. run
 * builds its rows in a local list and swaps them into the shared list under its lock only when the
 * whole scan finishes. setScanning(false) from another thread stops the loop between rows; a
 * stopped scan leaves the shared list as it was and posts nothing. A failed query posts the old
 * list instead.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.bi.minivideo.camera.LocalMediaInfo;
import com.bi.minivideo.main.camera.localvideo.events.LocalMediaListEvent;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.sly.Sly;

/**
 * Reads the device's videos from the media store into the given (shared) list, newest first, then
 * tells the list's readers (postScan: LocalMediaListEvent on the main thread).
 */
public class LocalVideoScanner implements Runnable {
    private final Context context;
    private final Handler mainHandler;
    private final List<LocalMediaInfo> mediaInfos;
    /**
     * Volatile because setScanning writes it from another thread while run checks it on every row.
     */
    private volatile boolean scanning;
    private volatile boolean scanned;

    public LocalVideoScanner(Context context, Handler mainHandler, List<LocalMediaInfo> mediaInfos) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.mediaInfos = mediaInfos;
    }

    @Override
    public void run() {
        scanning = true;
        List<LocalMediaInfo> found = new ArrayList<>();
        // The column order must match the indices 0 to 6 read below.
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.MIME_TYPE};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor ends the loop at once, so the shared list is then emptied and scanned
            // is set as for a successful scan.
            while (scanning && cursor != null && cursor.moveToNext()) {
                LocalMediaInfo info = new LocalMediaInfo();
                info.id = cursor.getLong(0);
                info.path = cursor.getString(1);
                // time and duration both take the media store's duration value.
                info.time = info.duration = cursor.getLong(2);
                info.dateModified = cursor.getLong(3);
                info.width = cursor.getInt(4);
                info.height = cursor.getInt(5);
                info.mimeType = cursor.getString(6);
                info.type = 2;
                found.add(info);
            }
        } catch (RuntimeException e) {
            MLog.error("LocalVideoScanner", "scan failed: " + e);
            // The old list is posted, with scanned left at its earlier value.
            scanning = false;
            postScan();
            return;
        }
        // Stopped through setScanning(false): nothing is replaced or posted.
        if (!scanning) {
            return;
        }
        // postScan copies under the same lock, so a snapshot never sees the list half refilled.
        synchronized (mediaInfos) {
            mediaInfos.clear();
            mediaInfos.addAll(found);
        }
        // Set before postScan, so the event of a finished scan reports true.
        scanned = true;
        scanning = false;
        postScan();
    }

    public boolean hasScanned() {
        return scanned;
    }

    /**
     * Stops a scan under way (false).
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * Tells the readers of the list that it changed.
     */
    public void postScan() {
        final List<LocalMediaInfo> snapshot;
        synchronized (mediaInfos) {
            // The copy is made on the calling thread, so changes to the list after this point do
            // not reach the event.
            snapshot = new ArrayList<>(mediaInfos);
        }
        // scanned is read when the posted code runs on the main thread, not when it is posted.
        mainHandler.post(() -> Sly.Companion.postMessage(new LocalMediaListEvent(snapshot, scanned)));
    }
}
