/*
 * Routes Sly messages to a PreloadComponent: messages() lists the three event classes it handles,
 * and handlerMessage casts message.obj and passes it to the matching handler method. The component
 * is held through a WeakReference, so once it has been collected, incoming messages are dropped
 * instead of keeping it alive.
 */
package com.bi.minivideo.main.camera.record.game;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.AutoSelectEmptyEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadFinishEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class PreloadComponent$$SlyBinder implements SlyBridge.IMessageHandler {

    private SlyBridge messageDispatcher;
    private WeakReference<PreloadComponent> target;

     PreloadComponent$$SlyBinder(PreloadComponent target, SlyBridge messageDispatcher){
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

@Override
public void handlerMessage(Message message){
    PreloadComponent target = this.target.get();
    // The component may already have been garbage collected; the message is then ignored.
    if(target == null){
        return;
    }

    // The checks are independent, so an object that matches none of the three types is silently
    // ignored.
    if(message.obj instanceof DownloadErrorEvent){
        target.onDownloadErr((com.bi.minivideo.main.camera.record.game.event.DownloadErrorEvent)message.obj);
    }

    if(message.obj instanceof DownloadFinishEvent){
        target.onFinishDown((com.bi.minivideo.main.camera.record.game.event.DownloadFinishEvent)message.obj);
    }

    if(message.obj instanceof AutoSelectEmptyEvent){
        target.onExpressionUnderCarriage((com.bi.minivideo.main.camera.record.game.event.AutoSelectEmptyEvent)message.obj);
    }

}

    @Override
     public ArrayList<SlyBridge.MessageEntry> messages(){
        ArrayList<SlyBridge.MessageEntry> list = new ArrayList<>();
        // This list mirrors the instanceof checks in handlerMessage; a new event type needs both
        // an entry here and a branch there.
        list.add(new SlyBridge.MessageEntry(DownloadErrorEvent.class,  true, false, 0L));
        list.add(new SlyBridge.MessageEntry(DownloadFinishEvent.class,  true, false, 0L));
        list.add(new SlyBridge.MessageEntry(AutoSelectEmptyEvent.class,  true, false, 0L));
        return list;
        }
        }
