/*
 * Routes bus messages to a MusicStoreLocalMusic. messages() lists the two event classes it
 * subscribes to, with their flags, and handlerMessage() passes message.obj, cast, to the matching
 * target method.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.LocalMusicListEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;

import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreLocalMusic$$SlyBinder implements SlyBridge.IMessageHandler {

    private MusicStoreLocalMusic target;
    private SlyBridge messageDispatcher;

    MusicStoreLocalMusic$$SlyBinder(MusicStoreLocalMusic targetObject, SlyBridge messageDispatcher) {
        this.target = targetObject;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> ret = new ArrayList<SlyBridge.MessageEntry>();
        ret.add(new SlyBridge.MessageEntry(MusicInfoStateEvent.class, false, true, 0));
        ret.add(new SlyBridge.MessageEntry(LocalMusicListEvent.class, true, false, 0));
        return ret;
    }

    @Override
    public void handlerMessage(Message message) {
        // Each check is a separate if. A null obj or an object of neither type reaches no method.
        if (message.obj instanceof MusicInfoStateEvent) {
            target.refreshMuiscInfoState((MusicInfoStateEvent) message.obj);
        }
        if (message.obj instanceof LocalMusicListEvent) {
            target.onRequestLocalMusicList((LocalMusicListEvent) message.obj);
        }
    }
}
