/*
 * Forwards Sly messages to a MusicFeaturedAdapter. messages() declares the three event types the
 * binder handles, and handlerMessage casts each incoming payload and passes it to the matching
 * adapter method. The adapter is held only weakly, so the binder does not keep it alive.
 */
package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.baseapi.music.service.MusicDownloadEvent;
import com.bi.baseapi.music.service.MusicPrepareEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicFeaturedAdapter$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * A registered binder never prevents the adapter from being collected; once it is collected,
     * incoming messages are dropped without effect.
     */
    private WeakReference<MusicFeaturedAdapter> target;
    private SlyBridge messageDispatcher;

    MusicFeaturedAdapter$$SlyBinder(MusicFeaturedAdapter adapter, SlyBridge dispatcher) {
        target = new WeakReference<>(adapter);
        this.messageDispatcher = dispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        MusicFeaturedAdapter adapter = target.get();
        if (adapter == null) {
            return;
        }
        // The three checks are independent ifs rather than else-ifs, so a payload matching several
        // types would reach each handler.
        if (msg.obj instanceof MusicFavoriteEvent) {
            adapter.onMusicFavoriteEvent((MusicFavoriteEvent) msg.obj);
        }
        if (msg.obj instanceof MusicPrepareEvent) {
            adapter.onMusicPrepareState((MusicPrepareEvent) msg.obj);
        }
        if (msg.obj instanceof MusicDownloadEvent) {
            adapter.refreshMusicDownloadState((MusicDownloadEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> list = new ArrayList<>();
        list.add(new SlyBridge.MessageEntry(MusicFavoriteEvent.class, true, false, 0L));
        list.add(new SlyBridge.MessageEntry(MusicPrepareEvent.class, true, false, 0L));
        list.add(new SlyBridge.MessageEntry(MusicDownloadEvent.class, true, false, 0L));
        return list;
    }
}
