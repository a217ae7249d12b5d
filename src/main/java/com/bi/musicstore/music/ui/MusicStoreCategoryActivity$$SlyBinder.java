/*
 * Routes Sly bus messages to a MusicStoreCategoryActivity: messages() declares the one event type
 * it wants, MusicClipEvent, and handlerMessage passes each matching message object to the
 * activity's onMusicClipResponse.
 */
package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicClipEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreCategoryActivity$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * Held weakly so this handler does not keep a destroyed activity alive; once it is collected,
     * handlerMessage drops incoming messages.
     */
    private WeakReference<MusicStoreCategoryActivity> target;
    private SlyBridge messageDispatcher;

    MusicStoreCategoryActivity$$SlyBinder(MusicStoreCategoryActivity target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        final MusicStoreCategoryActivity target = this.target.get();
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
