/*
 * Routes bus messages to an ExpressionRecordPresenter without keeping it alive. handlerMessage
 * checks message.obj against six event classes and calls the matching presenter method. messages()
 * lists the same six classes so the SlyBridge knows which messages to deliver here.
 */
package com.bi.minivideo.main.camera.record.game.preload;

import android.os.Message;

import com.bi.minivideo.main.camera.record.event.RecordStartEvent;
import com.bi.minivideo.main.camera.record.game.event.ClearEvent;
import com.bi.minivideo.main.camera.record.game.event.DraftResumeEvent;
import com.bi.minivideo.main.camera.record.game.event.DraftResumeListEvent;
import com.bi.minivideo.main.camera.record.game.event.PreLoadComponeHideEvent;
import com.bi.minivideo.main.camera.record.game.event.PreLoadComponeShowEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class ExpressionRecordPresenter$$SlyBinder implements SlyBridge.IMessageHandler {
    /**
     * Held weakly so the binder does not keep the presenter reachable; once the presenter is
     * collected, every incoming message is dropped at the null check below.
     */
    private WeakReference<ExpressionRecordPresenter> target;
    private SlyBridge messageDispatcher;

    ExpressionRecordPresenter$$SlyBinder(ExpressionRecordPresenter target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        // Resolve the presenter once per message; if it has already been collected there is nobody
        // to deliver to.
        ExpressionRecordPresenter host = target.get();
        if (host == null) return;
        // Each check is a separate if rather than else-if, so an object that is an instance of
        // more than one listed class reaches every matching handler, in this order.
        if (message.obj instanceof PreLoadComponeHideEvent) {
            host.onPreLoadComponeHide((PreLoadComponeHideEvent) message.obj);
        }
        if (message.obj instanceof RecordStartEvent) {
            host.onRecordStartEvent((RecordStartEvent) message.obj);
        }
        if (message.obj instanceof ClearEvent) {
            host.onCancelEffect((ClearEvent) message.obj);
        }
        if (message.obj instanceof DraftResumeListEvent) {
            host.onDraftResumeNew((DraftResumeListEvent) message.obj);
        }
        if (message.obj instanceof DraftResumeEvent) {
            host.onDraftResume((DraftResumeEvent) message.obj);
        }
        if (message.obj instanceof PreLoadComponeShowEvent) {
            host.onPreLoadComponeShow((PreLoadComponeShowEvent) message.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        // Builds a new list on every call, with one entry per event class that handlerMessage
        // dispatches. Adding a handler means adding both an entry here and a branch above; either
        // one alone leaves the event unhandled or unregistered.
        ArrayList<SlyBridge.MessageEntry> messageList = new ArrayList<>();
        SlyBridge.MessageEntry slyMessage;
        slyMessage = new SlyBridge.MessageEntry(PreLoadComponeHideEvent.class, true, false, 0L);
        messageList.add(slyMessage);
        slyMessage = new SlyBridge.MessageEntry(RecordStartEvent.class, true, false, 0L);
        messageList.add(slyMessage);
        slyMessage = new SlyBridge.MessageEntry(ClearEvent.class, true, false, 0L);
        messageList.add(slyMessage);
        slyMessage = new SlyBridge.MessageEntry(DraftResumeListEvent.class, true, false, 0L);
        messageList.add(slyMessage);
        slyMessage = new SlyBridge.MessageEntry(DraftResumeEvent.class, true, false, 0L);
        messageList.add(slyMessage);
        slyMessage = new SlyBridge.MessageEntry(PreLoadComponeShowEvent.class, true, false, 0L);
        messageList.add(slyMessage);
        return messageList;
    }
}
