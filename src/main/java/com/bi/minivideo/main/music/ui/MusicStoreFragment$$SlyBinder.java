package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.events.MusicDownloadStateEvent;
import com.bi.minivideo.main.events.MusicInfoStateEvent;
import com.bi.minivideo.main.events.MusicPlayStateEvent;
import com.bi.minivideo.main.events.MusicStoreInfoErrorEvent2;
import com.bi.minivideo.main.events.MusicStoreInfoEvent2;

import java.util.ArrayList;

import tv.athena.core.message.MessageDispatcher;

public class MusicStoreFragment$$SlyBinder implements MessageDispatcher.MessageHandler {

    private MusicStoreFragment target;
    private MessageDispatcher messageDispatcher;

    MusicStoreFragment$$SlyBinder(MusicStoreFragment targetObject, MessageDispatcher messageDispatcher) {
        this.target = targetObject;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<MessageDispatcher.MessageDef> messages() {
        ArrayList<MessageDispatcher.MessageDef> ret = new ArrayList<MessageDispatcher.MessageDef>();
        // Add one entry per @Subscribe method when adding a handler.
        ret.add(new MessageDispatcher.MessageDef(MusicInfoStateEvent.class, false, true, 0));
        ret.add(new MessageDispatcher.MessageDef(MusicStoreInfoEvent2.class, true, false, 0));
        ret.add(new MessageDispatcher.MessageDef(MusicStoreInfoErrorEvent2.class, true, false, 0));
        ret.add(new MessageDispatcher.MessageDef(MusicDownloadStateEvent.class, true, false, 0));
        ret.add(new MessageDispatcher.MessageDef(MusicPlayStateEvent.class, false, true, 0));
        return ret;
    }

    @Override
    public void handlerMessage(Message message) {
        // Each type is tested separately, so a message reaches every handler whose type it is an
        // instance of.
        if (message.obj instanceof MusicInfoStateEvent) {
            target.refreshMuiscInfoState((MusicInfoStateEvent) message.obj);
        }
        if (message.obj instanceof MusicStoreInfoEvent2) {
            target.onRequestMusicStoreInfoData((MusicStoreInfoEvent2) message.obj);
        }
        if (message.obj instanceof MusicStoreInfoErrorEvent2) {
            target.onRequestMusicStoreInfoDataError((MusicStoreInfoErrorEvent2) message.obj);
        }
        if (message.obj instanceof MusicDownloadStateEvent) {
            target.refreshMusicDownloadState((MusicDownloadStateEvent) message.obj);
        }
        if (message.obj instanceof MusicPlayStateEvent) {
            target.resetMusicPlayState((MusicPlayStateEvent) message.obj);
        }
    }
}
