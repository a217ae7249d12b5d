package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicSearchErrorEvent;
import com.bi.minivideo.main.event.MusicSearchResultEvent;

import java.util.ArrayList;

import tv.athena.core.message.MessageDispatcher;

public class MusicStoreSearchFragment$$SlyBinder implements MessageDispatcher.SlyBinder {
    private MusicStoreSearchFragment target;
    private MessageDispatcher messageDispatcher;

    MusicStoreSearchFragment$$SlyBinder(MusicStoreSearchFragment target, MessageDispatcher messageDispatcher) {
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<MessageDispatcher.MessageDef> messages() {
        ArrayList<MessageDispatcher.MessageDef> list = new ArrayList<>();
        // The two search events are registered with flags (true, false), and the play, info and
        // download events with (false, true).
        list.add(new MessageDispatcher.MessageDef(MusicPlayStateEvent.class, false, true, 0L));
        list.add(new MessageDispatcher.MessageDef(MusicSearchResultEvent.class, true, false, 0L));
        list.add(new MessageDispatcher.MessageDef(MusicSearchErrorEvent.class, true, false, 0L));
        list.add(new MessageDispatcher.MessageDef(MusicInfoStateEvent.class, false, true, 0L));
        list.add(new MessageDispatcher.MessageDef(MusicDownloadStateEvent.class, false, true, 0L));
        return list;
    }

    @Override
    public void handlerMessage(Message msg) {
        // The checks are independent ifs with no else. A message goes to every handler whose event
        // type it is an instance of.
        if (msg.obj instanceof MusicPlayStateEvent) {
            target.resetMusicPlayState((MusicPlayStateEvent) msg.obj);
        }
        if (msg.obj instanceof MusicSearchResultEvent) {
            target.onRequestMusicStoreSearchInfo((MusicSearchResultEvent) msg.obj);
        }
        if (msg.obj instanceof MusicSearchErrorEvent) {
            target.onRequestMusicStoreSearchInfoError((MusicSearchErrorEvent) msg.obj);
        }
        if (msg.obj instanceof MusicInfoStateEvent) {
            target.refreshMuiscInfoState((MusicInfoStateEvent) msg.obj);
        }
        if (msg.obj instanceof MusicDownloadStateEvent) {
            target.refreshMusicDownloadState((MusicDownloadStateEvent) msg.obj);
        }
    }

}
