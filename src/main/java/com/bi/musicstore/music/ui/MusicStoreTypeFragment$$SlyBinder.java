/*
 * Routes event messages from SlyBridge to a MusicStoreTypeFragment. The bridge reads messages() to
 * learn which seven event classes to deliver, then calls handlerMessage with each delivered
 * message. handlerMessage calls the fragment method matching the payload's type. The fragment is
 * held only through a weak reference, so this binder does not keep it in memory.
 */
package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.baseapi.user.LogoutEvent;
import com.bi.baseapi.user.LoginEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.musicstore.music.event.MusicStoreInfoDataErrorEvent;
import com.bi.musicstore.music.event.MusicStoreInfoDataEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreTypeFragment$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<MusicStoreTypeFragment> target = null;
    private SlyBridge messageDispatcher;

    /**
     * Wraps the fragment in a WeakReference so that a binder still registered with the bridge does
     * not keep a destroyed fragment alive.
     */
    MusicStoreTypeFragment$$SlyBinder(MusicStoreTypeFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        // Once the fragment has been collected, get() returns null and the message is dropped
        // without any call.
        MusicStoreTypeFragment target = this.target.get();
        if (target != null) {
            Object obj;
            // The type checks are separate ifs, not else-if, so a payload that is an instance of
            // more than one listed type reaches every matching handler.
            if ((obj = message.obj) instanceof MusicStoreInfoDataEvent) {
                target.onRequestMusicStoreInfoData((MusicStoreInfoDataEvent)obj);
            }

            if ((obj = message.obj) instanceof MusicPlayStateEvent) {
                target.resetMusicPlayState((MusicPlayStateEvent)obj);
            }

            if ((obj = message.obj) instanceof MusicStoreInfoDataErrorEvent) {
                target.onMusicStoreInfoDataError((MusicStoreInfoDataErrorEvent)obj);
            }

            if ((obj = message.obj) instanceof LoginEvent) {
                target.onLoginSuccess((LoginEvent)obj);
            }

            if ((obj = message.obj) instanceof MusicCollectionEvent) {
                target.onMusicCollectionEvent((MusicCollectionEvent)obj);
            }

            if ((obj = message.obj) instanceof MusicInfoStateEvent) {
                target.refreshMuiscInfoState((MusicInfoStateEvent)obj);
            }

            if ((obj = message.obj) instanceof LogoutEvent) {
                target.onLogout((LogoutEvent)obj);
            }
        }

    }

    @Override
    public ArrayList<SlyBridge.MessageEntry> messages() {
        // Lists the same seven event classes that handlerMessage checks. A type added to one
        // method and not the other is either never delivered or delivered and ignored.
        ArrayList<SlyBridge.MessageEntry> messages = new ArrayList();
        messages.add(new SlyBridge.MessageEntry(MusicStoreInfoDataEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(MusicPlayStateEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(MusicStoreInfoDataErrorEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(LoginEvent.class, true, false, 0L));
        messages.add(new SlyBridge.MessageEntry(MusicCollectionEvent.class, true, false, 0L));
        // This entry passes the flag pair (false, true), the reverse of the (true, false) used by
        // the other six types.
        messages.add(new SlyBridge.MessageEntry(MusicInfoStateEvent.class, false, true, 0L));
        messages.add(new SlyBridge.MessageEntry(LogoutEvent.class, true, false, 0L));
        return messages;
    }
}
