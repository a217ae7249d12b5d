/*
 * Connects the music search fragment to the Sly message bus. messages() registers the five event
 * classes it listens for, and handlerMessage() passes each delivered event to the matching handler
 * method on the target fragment. The target and dispatcher are set once in the constructor and are
 * never reassigned.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicSearchErrorEvent;
import com.bi.minivideo.main.event.MusicSearchResultEvent;

import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreSearchFragment$$SlyBinder implements SlyBridge.IMessageHandler {
    private MusicStoreSearchFragment target;
    private SlyBridge messageDispatcher;

    MusicStoreSearchFragment$$SlyBinder(MusicStoreSearchFragment target, SlyBridge messageDispatcher) {
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        // Builds a new list on every call with one entry per event type. The boolean and long
        // arguments go to SlyBridge unchanged, and the search result and error events get a
        // different flag pair from the other three.
        ArrayList<SlyBridge.MessageEntry> list = new ArrayList<>();
        list.add(new SlyBridge.MessageEntry(MusicPlayStateEvent.class, false, true, 0L));
        list.add(new SlyBridge.MessageEntry(MusicSearchResultEvent.class, true, false, 0L));
        list.add(new SlyBridge.MessageEntry(MusicSearchErrorEvent.class, true, false, 0L));
        list.add(new SlyBridge.MessageEntry(MusicInfoStateEvent.class, false, true, 0L));
        list.add(new SlyBridge.MessageEntry(MusicDownloadStateEvent.class, false, true, 0L));
        return list;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Each instanceof check is a separate if, so every check runs for every message. A message
        // whose obj matches none of the five types is ignored.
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
