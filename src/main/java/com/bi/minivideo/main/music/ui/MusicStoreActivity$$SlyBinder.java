package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.CameraRecordFinishEvent;
import com.bi.minivideo.main.event.MusicClipEvent;
import com.bi.minivideo.main.event.MusicNavInfoErrorEvent;
import com.bi.minivideo.main.event.MusicNavInfoEvent;

import java.util.ArrayList;

import tv.athena.core.message.MessageDispatcher;

public class MusicStoreActivity$$SlyBinder implements MessageDispatcher.Binder {
    private MusicStoreActivity target;
    private MessageDispatcher messageDispatcher;

    MusicStoreActivity$$SlyBinder(MusicStoreActivity target, MessageDispatcher messageDispatcher) {
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<MessageDispatcher.MessageDef> messages() {
        ArrayList<MessageDispatcher.MessageDef> whats = new ArrayList<>();
        whats.add(new MessageDispatcher.MessageDef(MusicClipEvent.class, true, false, 0));
        whats.add(new MessageDispatcher.MessageDef(MusicNavInfoErrorEvent.class, true, false, 0));
        whats.add(new MessageDispatcher.MessageDef(CameraRecordFinishEvent.class, false, true, 0));
        whats.add(new MessageDispatcher.MessageDef(MusicNavInfoEvent.class, true, false, 0));
        return whats;
    }

    @Override
    public void handlerMessage(Message message) {
        if (message.obj instanceof MusicClipEvent) {
            target.onMusicClipResponse((MusicClipEvent) message.obj);
        }
        if (message.obj instanceof MusicNavInfoErrorEvent) {
            target.onRequestMusicStoreNavInfoError((MusicNavInfoErrorEvent) message.obj);
        }
        if (message.obj instanceof CameraRecordFinishEvent) {
            target.finishCameraRecordFromMusic((CameraRecordFinishEvent) message.obj);
        }
        if (message.obj instanceof MusicNavInfoEvent) {
            target.onRequestMusicStoreNavInfo((MusicNavInfoEvent) message.obj);
        }
    }
}
