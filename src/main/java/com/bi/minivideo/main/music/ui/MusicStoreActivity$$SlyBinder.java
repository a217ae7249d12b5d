package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.CameraRecordFinishEvent;
import com.bi.minivideo.main.event.MusicClipEvent;
import com.bi.minivideo.main.event.MusicNavInfoErrorEvent;
import com.bi.minivideo.main.event.MusicNavInfoEvent;

import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreActivity$$SlyBinder implements SlyBridge.IMessageHandler {
    private MusicStoreActivity target;
    private SlyBridge messageDispatcher;

    MusicStoreActivity$$SlyBinder(MusicStoreActivity target, SlyBridge messageDispatcher) {
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> whats = new ArrayList<>();
        whats.add(new SlyBridge.MessageEntry(MusicClipEvent.class, true, false, 0));
        whats.add(new SlyBridge.MessageEntry(MusicNavInfoErrorEvent.class, true, false, 0));
        whats.add(new SlyBridge.MessageEntry(CameraRecordFinishEvent.class, false, true, 0));
        whats.add(new SlyBridge.MessageEntry(MusicNavInfoEvent.class, true, false, 0));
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
