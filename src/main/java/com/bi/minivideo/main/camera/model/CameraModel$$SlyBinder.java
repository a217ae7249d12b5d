/*
 * Routes Sly messages to a CameraModel. messages() declares a single entry for DBChangeEvent, and
 * handlerMessage forwards any message whose obj is a DBChangeEvent to onDBChange. The model is
 * held through a WeakReference, so the binder never keeps it alive.
 */
package com.bi.minivideo.main.camera.model;

import android.os.Message;

import com.bi.minivideo.opt.DBChangeEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class CameraModel$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<CameraModel> target;

    private SlyBridge messageDispatcher;

    CameraModel$$SlyBinder(CameraModel t, SlyBridge dispatcher) {
        target = new WeakReference<>(t);
        messageDispatcher = dispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        CameraModel t = target.get();

        // Once the model has been collected, incoming messages are dropped silently.
        if (null == t) return;

        if (msg.obj instanceof DBChangeEvent) {
            t.onDBChange((DBChangeEvent) msg.obj);
            return;
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> list = new ArrayList<>();
        list.add(new SlyBridge.MessageEntry(DBChangeEvent.class
                , true
                , false
                , 0));
        return list;
    }
}
