/*
 * Dispatches Sly bus messages to a MusicStoreSearchActivity: messages() registers MusicClipEvent
 * as the only accepted type, and handlerMessage forwards a matching message object to
 * onMusicClipResponse.
 */
package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicClipEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreSearchActivity$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * A weak reference keeps this handler from holding a finished activity in memory; after
     * collection, handlerMessage ignores messages.
     */
    private WeakReference<MusicStoreSearchActivity> target;
    private SlyBridge messageDispatcher;

    MusicStoreSearchActivity$$SlyBinder(MusicStoreSearchActivity target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        final MusicStoreSearchActivity target = this.target.get();
        if (target != null) {
            Object msg1 = msg.obj;
            if (msg1 instanceof MusicClipEvent) target.onMusicClipResponse((MusicClipEvent) msg1);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> ret = new ArrayList<>();
        ret.add(new SlyBridge.MessageEntry(MusicClipEvent.class, true, false, 0));
        return ret;
    }
}
