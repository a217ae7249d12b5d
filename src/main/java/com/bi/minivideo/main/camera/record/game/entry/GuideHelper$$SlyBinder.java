/*
 * Routes Sly bus messages to a GuideHelper. messages() registers one entry for ItemClickEvent, and
 * handlerMessage passes each such event to onSelectExpressionItem. The helper is held only weakly,
 * so once it has been collected, messages are dropped.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class GuideHelper$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<GuideHelper> target;
    private SlyBridge messageDispatcher;

    GuideHelper$$SlyBinder(GuideHelper target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Null once the helper has been garbage collected; the message is then ignored.
        GuideHelper target = this.target.get();
        if (target == null) {
            return;
        }
        Object obj = msg.obj;
        if (obj instanceof ItemClickEvent) {
            target.onSelectExpressionItem((ItemClickEvent) obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> ret = new ArrayList<>();
        ret.add(new SlyBridge.MessageEntry(ItemClickEvent.class, true, false, 0));
        return ret;
    }
}
