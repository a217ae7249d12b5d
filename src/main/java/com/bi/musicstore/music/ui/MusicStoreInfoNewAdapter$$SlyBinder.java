/*
 * Relays bus messages to a MusicStoreInfoNewAdapter held only weakly: messages() lists the three
 * event classes to receive, and handlerMessage() casts each message's payload and calls the
 * matching adapter method.
 */
package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.minivideo.main.music.core.MusicPrepareEvent;
import com.bi.minivideo.main.music.ui.MusicFavoriteEvent;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreInfoNewAdapter$$SlyBinder implements  SlyBridge.IMessageHandler {

    /**
     * Weak so that the binder does not keep the adapter alive; handlerMessage checks for null
     * before each delivery.
     */
    private WeakReference<MusicStoreInfoNewAdapter> target;
    private SlyBridge messageDispatcher;

    MusicStoreInfoNewAdapter$$SlyBinder(MusicStoreInfoNewAdapter target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    /**
     * Drops the message once the adapter has been collected; otherwise the payload type alone
     * picks the adapter method.
     */
    public void handlerMessage(Message msg) {
        MusicStoreInfoNewAdapter t = target.get();
        if (t == null) return;
        if (msg.obj instanceof MusicDownloadStateEvent) {
            t.refreshMusicDownloadState((MusicDownloadStateEvent)msg.obj);
        }
        if (msg.obj instanceof MusicFavoriteEvent) {
            t.onMusicFavoriteEvent((MusicFavoriteEvent)msg.obj);
        }
        if (msg.obj instanceof MusicPrepareEvent) {
            t.onMusicPrepareState((MusicPrepareEvent)msg.obj);
        }
    }

    /**
     * Builds a fresh list on each call with one entry per payload type that handlerMessage
     * dispatches.
     */
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> specs = new ArrayList<SlyBridge.MessageEntry>();
        specs.add(new SlyBridge.MessageEntry(MusicDownloadStateEvent.class, true, false,0L));
        specs.add(new SlyBridge.MessageEntry(MusicFavoriteEvent.class, true, false,0L));
        specs.add(new SlyBridge.MessageEntry(MusicPrepareEvent.class, true, false,0L));
        return specs;
    }
}
