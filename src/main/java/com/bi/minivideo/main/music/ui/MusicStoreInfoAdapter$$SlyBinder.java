/*
 * Bridges Sly messages to a MusicStoreInfoAdapter: messages() declares the three event classes
 * this binder accepts, and handlerMessage routes each delivered Message to the adapter method that
 * matches the runtime type of its obj.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.music.core.MusicPrepareEvent;

import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/**
 * sly通讯绑定类
 */
public class MusicStoreInfoAdapter$$SlyBinder implements SlyBridge.IMessageHandler {

    private MusicStoreInfoAdapter target;
    private SlyBridge messageDispatcher;

    MusicStoreInfoAdapter$$SlyBinder(MusicStoreInfoAdapter target,SlyBridge messageDispatcher){
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> arrayList = new ArrayList<>();
        arrayList.add(new SlyBridge.MessageEntry(MusicDownloadStateEvent.class,true,false,0));
        arrayList.add(new SlyBridge.MessageEntry(MusicPrepareEvent.class,true,false,0));
        arrayList.add(new SlyBridge.MessageEntry(MusicFavoriteEvent.class,true,false,0));

        return arrayList;
    }

    @Override
    public void handlerMessage(Message msg) {
        // The three type tests are independent ifs, so obj is checked against each type in turn; a
        // null obj matches none and is ignored.
        if (msg.obj instanceof MusicDownloadStateEvent) {
            target.refreshMusicDownloadState((MusicDownloadStateEvent)msg.obj);
        }
        if (msg.obj instanceof MusicPrepareEvent) {
            target.onMusicPrepareState((MusicPrepareEvent)msg.obj);
        }
        if (msg.obj instanceof MusicFavoriteEvent) {
            target.onMusicFavoriteEvent((MusicFavoriteEvent)msg.obj);
        }


    }
}
