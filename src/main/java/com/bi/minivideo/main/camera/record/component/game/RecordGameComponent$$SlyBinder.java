/*
 * Routes messages from the Sly message bus to a RecordGameComponent. messages() declares the two
 * event types this handler takes, ItemClickEvent and ClearEvent. handlerMessage checks the runtime
 * type of msg.obj and calls the matching handler. The component is held weakly, so once it has
 * been collected, incoming messages are dropped.
 */
package com.bi.minivideo.main.camera.record.component.game;

public class RecordGameComponent$$SlyBinder implements tv.athena.core.sly.SlyBridge.IMessageHandler {
    RecordGameComponent$$SlyBinder(RecordGameComponent __target__, tv.athena.core.sly.SlyBridge __sly__) {
        // 使用弱引用避免内存泄露
        this.target = new java.lang.ref.WeakReference(__target__);
        this.messageDispatcher = __sly__;
    }

    @Override
    public void handlerMessage(android.os.Message msg) {
        RecordGameComponent __target__;
        // Stops here if the component has been garbage-collected; no handler runs and nothing is
        // reported.
        if ((__target__ = target.get()) == null) {
            return;
        }
        // These are two independent ifs, not an else-if chain; an object of neither type reaches
        // no handler.
        if ((msg.obj instanceof com.bi.minivideo.main.camera.record.game.event.ItemClickEvent)) {
            __target__.onIemClick((com.bi.minivideo.main.camera.record.game.event.ItemClickEvent) (msg.obj));
        }
        if ((msg.obj instanceof com.bi.minivideo.main.camera.record.game.event.ClearEvent)) {
            __target__.onClear((com.bi.minivideo.main.camera.record.game.event.ClearEvent) (msg.obj));
        }
    }

    @Override
    public java.util.ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> messages() {
        java.util.ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> messages = new java.util.ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry>();
        // There is one entry per event class that handlerMessage tests. A newly handled type needs
        // both an entry here and an instanceof branch there.
        messages.add(new tv.athena.core.sly.SlyBridge.MessageEntry(com.bi.minivideo.main.camera.record.game.event.ItemClickEvent.class, true, false, 0L));
        messages.add(new tv.athena.core.sly.SlyBridge.MessageEntry(com.bi.minivideo.main.camera.record.game.event.ClearEvent.class, true, false, 0L));
        return messages;
    }

    private java.lang.ref.WeakReference<RecordGameComponent> target;

    private tv.athena.core.sly.SlyBridge messageDispatcher;
}
