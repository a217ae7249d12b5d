/*
 * Connects the Sly message bus to a MusicEntryComponent. messages() declares the six event classes
 * to receive, and handlerMessage routes each delivered message to the matching @MessageBinding
 * method by the runtime type of message.obj. The component is held weakly, so once it is
 * collected, incoming messages are dropped silently.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.AutoDownloadMusicEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadErrorEvent2;
import com.bi.minivideo.main.camera.record.game.event.DownloadStartEvent;
import com.bi.minivideo.main.camera.record.game.event.HideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.MusicDownloadProgressEvent;
import com.bi.minivideo.main.camera.record.game.event.PreloadShowEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicEntryComponent$$SlyBinder implements SlyBridge.IMessageHandler {

    /**
     * Held weakly so the binder does not keep the component alive; handlerMessage returns early
     * once this reference is cleared.
     */
    private WeakReference<MusicEntryComponent> target;
    private SlyBridge messageDispatcher;

    MusicEntryComponent$$SlyBinder(MusicEntryComponent target, SlyBridge dispatcher) {
        this.target = new WeakReference<>(target);
        messageDispatcher = dispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        MusicEntryComponent target = this.target.get();
        if (target == null) return;
        // The checks are independent ifs rather than else-ifs, so an object that matched several
        // of these types would reach every matching handler.
        if (message.obj instanceof MusicDownloadProgressEvent)
            target.onProgressUpdate((MusicDownloadProgressEvent)message.obj);
        if (message.obj instanceof DownloadErrorEvent2)
            target.onDownloadErr((DownloadErrorEvent2)message.obj);
        if (message.obj instanceof AutoDownloadMusicEvent)
            target.onDownloadComplete((AutoDownloadMusicEvent)message.obj);
        if (message.obj instanceof PreloadShowEvent)
            target.onShowLoading((PreloadShowEvent)message.obj);
        if (message.obj instanceof HideLoadingEvent)
            target.onHideLoading((HideLoadingEvent)message.obj);
        if (message.obj instanceof DownloadStartEvent)
            target.onDownloadStart((DownloadStartEvent)message.obj);
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> messages = new ArrayList<>();
        // Every entry uses the same flags and 0L value. A new handler on the component needs both
        // an entry here and a branch in handlerMessage.
        messages.add(new SlyBridge.MessageEntry(MusicDownloadProgressEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(DownloadErrorEvent2.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(AutoDownloadMusicEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(PreloadShowEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(HideLoadingEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(DownloadStartEvent.class, true, false, 0L));
        return messages;
    }

}
