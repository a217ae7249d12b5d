/*
 * Routes Sly bus messages to an ExpressionContainerComponent. messages() registers interest in
 * expression-type success and error events. handlerMessage checks the runtime type of each
 * message's payload and calls the matching handler on the component. The component is held weakly,
 * so once it has been garbage-collected, incoming messages are silently dropped.
 */
package com.bi.minivideo.main.camera.record.expression;

import android.os.Message;

import com.bi.minivideo.main.event.ExpressionTypeErrorEvent;
import com.bi.minivideo.main.event.ExpressionTypeSuccessEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class ExpressionContainerComponent$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<ExpressionContainerComponent> target;
    private SlyBridge messageDispatcher;

    /**
     * Only the reference to the component is weak; the dispatcher is held strongly for the
     * binder's lifetime.
     */
    ExpressionContainerComponent$$SlyBinder(ExpressionContainerComponent target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        ExpressionContainerComponent target = this.target.get();
        if (target == null) {
            return;
        }
        // The two checks are independent ifs, and any payload of another type falls through
        // without effect.
        if (msg.obj instanceof ExpressionTypeSuccessEvent) {
            target.onExpressionTypeSuccess((ExpressionTypeSuccessEvent) msg.obj);
        }
        if (msg.obj instanceof ExpressionTypeErrorEvent) {
            target.onExpressionTypeError((ExpressionTypeErrorEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> temp = new ArrayList<>();
        temp.add(new SlyBridge.MessageEntry(ExpressionTypeSuccessEvent.class, true, false, 0));
        temp.add(new SlyBridge.MessageEntry(ExpressionTypeErrorEvent.class, true, false, 0));
        return temp;
    }
}
