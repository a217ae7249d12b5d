package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.events.MusicDownloadStateEvent;
import com.bi.minivideo.main.music.core.MusicPrepareEvent;

import java.util.ArrayList;

import tv.athena.core.sly.MessageDispatcher;

/**
 * sly通讯绑定类
 */
public class MusicStoreInfoAdapter$$SlyBinder implements MessageDispatcher.MessageHandler {

    private MusicStoreInfoAdapter target;
    private MessageDispatcher messageDispatcher;

    MusicStoreInfoAdapter$$SlyBinder(MusicStoreInfoAdapter target,MessageDispatcher messageDispatcher){
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<MessageDispatcher.MessageDef> messages() {
        // Lists the event types the adapter handles. A new @Subscribe handler in the adapter also
        // needs an entry here and a dispatch below.
        ArrayList<MessageDispatcher.MessageDef> arrayList = new ArrayList<>();
        arrayList.add(new MessageDispatcher.MessageDef(MusicDownloadStateEvent.class,true,false,0));
        arrayList.add(new MessageDispatcher.MessageDef(MusicPrepareEvent.class,true,false,0));
        arrayList.add(new MessageDispatcher.MessageDef(MusicFavoriteEvent.class,true,false,0));

        return arrayList;
    }

    @Override
    public void handlerMessage(Message msg) {
        // These are separate checks rather than else-if, so an object matching several types
        // reaches each handler.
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
