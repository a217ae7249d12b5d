/*
 * Routes messages from a SlyBridge dispatcher to one GameComponent. messages() declares
 * AutoSelectItemEvent as the single message type this binder handles, and handlerMessage passes
 * each such payload to onItemClickEvent. The component is held only weakly, so after it has been
 * collected, incoming messages are dropped.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.os.Message;

import com.bi.minivideo.main.camera.record.game.event.AutoSelectItemEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class GameComponent$$SlyBinder implements SlyBridge.IMessageHandler {

    private SlyBridge messageDispatcher;
    private WeakReference<GameComponent> target;

    GameComponent$$SlyBinder(GameComponent component, SlyBridge slyBridge) {
        this.target = new WeakReference<>(component);
        this.messageDispatcher = slyBridge;
    }

    @Override
    public void handlerMessage(Message message) {
        GameComponent component = target.get();
        if (component == null) {
            return;
        }
            // Payloads of any other type fall through and are ignored.
            Object object = message.obj;
        if (object instanceof AutoSelectItemEvent) { 
            component.onItemClickEvent(((AutoSelectItemEvent) object));
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> list = new ArrayList<>();
        list.add(new SlyBridge.MessageEntry(AutoSelectItemEvent.class,true,false, 0L));
        return list;
    }
}
