package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.events.LocalMusicListEvent;
import com.bi.minivideo.main.events.MusicInfoStateEvent;

import java.util.ArrayList;

import tv.athena.core.message.MessageDispatcher;

public class MusicStoreLocalMusic$$SlyBinder implements MessageDispatcher.MessageHandler {

    private MusicStoreLocalMusic target;
    private MessageDispatcher messageDispatcher;

    MusicStoreLocalMusic$$SlyBinder(MusicStoreLocalMusic targetObject, MessageDispatcher messageDispatcher) {
        this.target = targetObject;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<MessageDispatcher.MessageDef> messages() {
        ArrayList<MessageDispatcher.MessageDef> ret = new ArrayList<MessageDispatcher.MessageDef>();
        // This uses the same definition as the store fragment's binder, so both screens receive
        // each MusicInfoStateEvent.
        ret.add(new MessageDispatcher.MessageDef(MusicInfoStateEvent.class, false, true, 0));
        ret.add(new MessageDispatcher.MessageDef(LocalMusicListEvent.class, true, false, 0));
        return ret;
    }

    @Override
    public void handlerMessage(Message message) {
        if (message.obj instanceof MusicInfoStateEvent) {
            target.refreshMuiscInfoState((MusicInfoStateEvent) message.obj);
        }
        if (message.obj instanceof LocalMusicListEvent) {
            target.onRequestLocalMusicList((LocalMusicListEvent) message.obj);
        }
    }
}
