/*
 * Routes Sly bus messages to a MusicStoreCacheFragment. messages() declares the two event classes
 * this binder accepts. handlerMessage checks the runtime type of each message's payload and calls
 * the fragment method that handles that class.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;

import java.util.ArrayList;

public class MusicStoreCacheFragment$$SlyBinder implements tv.athena.core.sly.SlyBridge.IMessageHandler {
    private MusicStoreCacheFragment target;
    private tv.athena.core.sly.SlyBridge messageDispatcher;


    MusicStoreCacheFragment$$SlyBinder(MusicStoreCacheFragment target, tv.athena.core.sly.SlyBridge messageDispatcher) {
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> messages() {
        // Each entry pairs one wanted event class with two flags and 0L, and those three values
        // are the same for both entries; the list is called sparseArray but is a plain ArrayList.
        ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> sparseArray = new ArrayList<>();
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicInfoStateEvent.class, true, false, 0L));
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicPlayStateEvent.class, true, false, 0L));
        return sparseArray;
    }

    @Override
    public void handlerMessage(Message msg) {
        // These are independent ifs, not else-if, so each type check runs on every message; a
        // payload of any other class reaches no fragment method.
        if (msg.obj instanceof MusicInfoStateEvent) {
            target.refreshMuiscInfoState((MusicInfoStateEvent) msg.obj);
        }
        if (msg.obj instanceof MusicPlayStateEvent) {
            target.resetMusicPlayState((MusicPlayStateEvent) msg.obj);
        }
    }
}
