/*
 * Routes Sly bus messages to an EnterGameManager. messages() registers a single entry for
 * GuideShowEvent, and handlerMessage passes each such event object to onGuideShow. The manager is
 * held only weakly, so once it has been collected, incoming messages are dropped instead of
 * keeping it alive.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class EnterGameManager$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<EnterGameManager> target;
    private SlyBridge messageDispatcher;

    EnterGameManager$$SlyBinder(EnterGameManager target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Null once the manager has been garbage collected; the message is then ignored.
        EnterGameManager target = this.target.get();
        if (target == null) {
            return;
        }
        Object obj = msg.obj;
        if (obj instanceof GuideShowEvent) {
            target.onGuideShow((GuideShowEvent) obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> ret = new ArrayList<>();
        ret.add(new SlyBridge.MessageEntry(GuideShowEvent.class, true, false, 0));
        return ret;
    }
}
