/*
 * Passes SlyBridge messages on to a LocalMusicFragment. messages() declares the two event types it
 * subscribes to, and handlerMessage hands each matching msg.obj to the fragment method for that
 * type. The fragment is held through a WeakReference so this binder does not keep it alive; once
 * it has been collected, incoming messages are dropped.
 */
package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.musicstore.music.event.LocalMusicListEvent;
import com.bi.musicstore.music.event.MusicInfoStateEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class LocalMusicFragment$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<LocalMusicFragment> target;
    private SlyBridge messageDispatcher;

    LocalMusicFragment$$SlyBinder(LocalMusicFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        // get() returns null after the fragment is garbage-collected, and the null check turns the
        // message into a no-op.
        LocalMusicFragment target = (LocalMusicFragment)this.target.get();
        if (target != null) {
            if (msg.obj instanceof LocalMusicListEvent) {
                target.onRequestLocalMusicList((LocalMusicListEvent)msg.obj);
            }

            // The type checks are independent rather than else-if, so an object matching both
            // types would reach both methods.
            if (msg.obj instanceof MusicInfoStateEvent) {
                target.refreshMuiscInfoState((MusicInfoStateEvent)msg.obj);
            }

        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> specList = new ArrayList();
        specList.add(new SlyBridge.MessageEntry(LocalMusicListEvent.class, true, false, 0L));
        specList.add(new SlyBridge.MessageEntry(MusicInfoStateEvent.class, false, true, 0L));
        return specList;
    }
}
