/*
 * Routes messages from a SlyBridge dispatcher to a CountDownComponent. messages() declares that
 * only GuideShowEvent is handled, and handlerMessage passes each GuideShowEvent payload on to
 * onGuideShow. The component is held through a weak reference, so once it has been collected,
 * incoming messages are dropped.
 */
package com.bi.minivideo.main.camera.record.countdown;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class CountDownComponent$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<CountDownComponent> target;
    private SlyBridge messageDispatcher;

    CountDownComponent$$SlyBinder(CountDownComponent target, SlyBridge dispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = dispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        CountDownComponent t = target.get();
        if (t == null) {
            return;
        }

        Object obj = msg.obj;
        // Payloads of any other type, including null, are ignored.
        if (obj instanceof GuideShowEvent) {
            t.onGuideShow((GuideShowEvent) obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> methodInfos = new ArrayList<>();
        methodInfos.add(new SlyBridge.MessageEntry(GuideShowEvent.class, true, false, 0L));
        return methodInfos;
    }
}
