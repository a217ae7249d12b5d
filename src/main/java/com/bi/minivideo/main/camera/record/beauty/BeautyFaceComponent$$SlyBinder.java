/*
 * Routes Sly messages to a BeautyFaceComponent. messages() declares a single entry for
 * GuideShowEvent, and handlerMessage forwards any message whose obj is a GuideShowEvent to
 * onGuideShow. The component is referenced weakly, so the binder never prolongs its lifetime.
 */
package com.bi.minivideo.main.camera.record.beauty;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class BeautyFaceComponent$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<BeautyFaceComponent> target;

    private SlyBridge messageDispatcher;

    BeautyFaceComponent$$SlyBinder(BeautyFaceComponent t, SlyBridge dispatcher) {
        target = new WeakReference<>(t);
        messageDispatcher = dispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        BeautyFaceComponent t = target.get();

        // Once the component has been collected, the message is skipped without error.
        if (null == t) return;

        if (msg.obj instanceof GuideShowEvent) {
            t.onGuideShow((GuideShowEvent) msg.obj);
            return;
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> list = new ArrayList<>();
        list.add(new SlyBridge.MessageEntry(GuideShowEvent.class
                , true
                , false
                , 0));
        return list;
    }
}
