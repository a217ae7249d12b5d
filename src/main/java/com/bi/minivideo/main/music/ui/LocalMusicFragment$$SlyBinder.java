/*
 * Connects LocalMusicFragment to the Sly message bus. messages() declares the two event classes
 * the fragment accepts, and handlerMessage passes each incoming Message to the fragment method
 * that matches the type of its obj.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.LocalMusicListEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;

import java.util.ArrayList;

public class LocalMusicFragment$$SlyBinder implements tv.athena.core.sly.SlyBridge.IMessageHandler {
    private LocalMusicFragment target;
    private tv.athena.core.sly.SlyBridge messageDispatcher;

    LocalMusicFragment$$SlyBinder(LocalMusicFragment target, tv.athena.core.sly.SlyBridge messageDispatcher) {
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> messages() {
        ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> list = new ArrayList<>();
        list.add(
                    new tv.athena.core.sly.SlyBridge.MessageEntry(LocalMusicListEvent.class, true, false, 0L));
            list.add(
                    new tv.athena.core.sly.SlyBridge.MessageEntry(MusicInfoStateEvent.class, false, true, 0L));
        return list;
    }

    @Override
    public void handlerMessage(Message message) {
        // The two checks are separate ifs, so each is tested on every message. An obj that matches
        // neither class is ignored.
        if (message.obj instanceof LocalMusicListEvent) {
            target.onRequestLocalMusicList((LocalMusicListEvent) message.obj);
        }
        if (message.obj instanceof MusicInfoStateEvent) {
            target.refreshMuiscInfoState((MusicInfoStateEvent) message.obj);
        }
    }
}
