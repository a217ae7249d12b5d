package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.baseapi.music.service.MusicPrepareEvent;
import com.bi.baseapi.music.service.MusicDownloadEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.MessageDispatcher;

public class MusicStoreInfoNewAdapter$$SlyBinder implements  MessageDispatcher.MessageHandler {

    private WeakReference<MusicStoreInfoNewAdapter> target;
    private MessageDispatcher messageDispatcher;

    MusicStoreInfoNewAdapter$$SlyBinder(MusicStoreInfoNewAdapter target, MessageDispatcher messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    public void handlerMessage(Message msg) {
        MusicStoreInfoNewAdapter t = target.get();
        if (t == null) return;
        if (msg.obj instanceof MusicDownloadEvent) {
            t.refreshMusicDownloadState((MusicDownloadEvent)msg.obj);
        }
        if (msg.obj instanceof MusicFavoriteEvent) {
            t.onMusicFavoriteEvent((MusicFavoriteEvent)msg.obj);
        }
        if (msg.obj instanceof MusicPrepareEvent) {
            t.onMusicPrepareState((MusicPrepareEvent)msg.obj);
        }
    }

    public ArrayList<MessageDispatcher.MessageSpec> messages() {
        ArrayList<MessageDispatcher.MessageSpec> specs = new ArrayList<MessageDispatcher.MessageSpec>();
        specs.add(new MessageDispatcher.MessageSpec(MusicDownloadEvent.class, true, false,0L));
        specs.add(new MessageDispatcher.MessageSpec(MusicFavoriteEvent.class, true, false,0L));
        specs.add(new MessageDispatcher.MessageSpec(MusicPrepareEvent.class, true, false,0L));
        return specs;
    }
}
