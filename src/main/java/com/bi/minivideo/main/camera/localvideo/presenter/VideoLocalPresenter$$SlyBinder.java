/*
 * Connects a VideoLocalPresenter to the message bus. messages lists the four event types it takes,
 * and handlerMessage sends each incoming message to the presenter method that matches the runtime
 * type of msg.obj.
 */
package com.bi.minivideo.main.camera.localvideo.presenter;

import android.os.Message;

import com.bi.minivideo.main.camera.localvideo.events.CameraEvent;
import com.bi.minivideo.main.camera.localvideo.events.RecordEvent;
import com.bi.minivideo.main.camera.localvideo.events.ResetEvent;
import com.bi.minivideo.opt.DBChangeEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/**
 * @desc
 * 用于注册消息的类
 */
public class VideoLocalPresenter$$SlyBinder  implements SlyBridge.IMessageHandler {
    /**
     * Held weakly, so the subscription does not keep the presenter alive.
     */
    private WeakReference<VideoLocalPresenter> target;
    private SlyBridge messageDispatcher;

    VideoLocalPresenter$$SlyBinder(VideoLocalPresenter targetClass, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(targetClass);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        VideoLocalPresenter realTarget = this.target.get();
        // Once the presenter has been collected, the message is dropped.
        if (realTarget == null) {
        } else {
            // These are separate if checks, so an object matching more than one type reaches every
            // matching method.
            if ((msg.obj instanceof ResetEvent)) {
                realTarget.onBack2foreground((ResetEvent)msg.obj);
            }

            if ((msg.obj instanceof CameraEvent)) {
                realTarget.hideDownloadProgressDialog((CameraEvent)msg.obj);
            }

            if ((msg.obj instanceof DBChangeEvent)) {
                realTarget.onDBChange((DBChangeEvent)msg.obj);
            }

            if ((msg.obj instanceof RecordEvent)) {
                realTarget.onTranscodeVideo((RecordEvent)msg.obj);
            }

        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> messages = new ArrayList<>();
        // ResetEvent is the only entry with the first flag false and the second true. It matches
        // the scheduler = 2 binding on onBack2foreground.
        messages.add(new SlyBridge.MessageEntry(ResetEvent.class, false, true, 0L));
        messages.add(new SlyBridge.MessageEntry(CameraEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(DBChangeEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(RecordEvent.class, true, false, 0L));
        return messages;
    }
}
