/*
 * Routes bus messages to a BaseActivity. messages() declares the two message classes this handler
 * accepts, and handlerMessage passes each matching payload to the activity's own handler method.
 */
package com.yy.framework.basic;

import android.os.Message;

import com.yy.framework.message.PublishFailMessage;
import com.yy.framework.message.VideoShareMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class BaseActivity$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<BaseActivity> target;

    private SlyBridge messageDispatcher;

    BaseActivity$$SlyBinder(BaseActivity target, SlyBridge messageDispatcher) {
        // The weak reference lets a destroyed activity be collected while this binder is still
        // referenced; once it is gone, incoming messages are dropped.
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        BaseActivity activity = target.get();
        if (activity == null) {
            return;
        }
        // The payload in message.obj is matched by type, so payloads of any other class are
        // ignored.
        if (message.obj instanceof VideoShareMessage) {
            activity.onReceiveVideoShareMessage((VideoShareMessage) message.obj);
        }
        if (message.obj instanceof PublishFailMessage) {
            activity.onPublishFail((PublishFailMessage) message.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> messageList = new ArrayList<>();
        messageList.add(new SlyBridge.MessageEntry(VideoShareMessage.class, true, false, 0L));
        messageList.add(new SlyBridge.MessageEntry(PublishFailMessage.class, true, false, 0L));
        return messageList;
    }
}
