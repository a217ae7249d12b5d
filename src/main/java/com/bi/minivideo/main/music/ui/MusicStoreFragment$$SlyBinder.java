/*
 * Routes bus messages to a MusicStoreFragment. messages() declares the five event classes this
 * handler subscribes to, each with its own flags. handlerMessage() tests message.obj against each
 * class in turn and calls the matching fragment method with the cast event. The fragment and
 * dispatcher are fixed when the binder is constructed.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicStoreInfoErrorEvent2;
import com.bi.minivideo.main.event.MusicStoreInfoEvent2;

import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreFragment$$SlyBinder implements SlyBridge.IMessageHandler {

    private MusicStoreFragment target;
    private SlyBridge messageDispatcher;

    MusicStoreFragment$$SlyBinder(MusicStoreFragment targetObject, SlyBridge messageDispatcher) {
        this.target = targetObject;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        // A new list is built on each call. Each entry pairs an event class with flag values whose
        // meaning is defined by SlyBridge.MessageEntry.
        ArrayList<SlyBridge.MessageEntry> ret = new ArrayList<SlyBridge.MessageEntry>();
        ret.add(new SlyBridge.MessageEntry(MusicInfoStateEvent.class, false, true, 0));
        ret.add(new SlyBridge.MessageEntry(MusicStoreInfoEvent2.class, true, false, 0));
        ret.add(new SlyBridge.MessageEntry(MusicStoreInfoErrorEvent2.class, true, false, 0));
        ret.add(new SlyBridge.MessageEntry(MusicDownloadStateEvent.class, true, false, 0));
        ret.add(new SlyBridge.MessageEntry(MusicPlayStateEvent.class, false, true, 0));
        return ret;
    }

    @Override
    public void handlerMessage(Message message) {
        // The checks are separate ifs, not else-ifs, so an object that is an instance of several
        // listed classes reaches each matching method. A null obj or an unlisted type reaches
        // none, because instanceof is false for both.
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
