/*
 * Forwards Sly messages to a LocalMusicUploadAdapter, holding it only through a weak reference so
 * the binding does not keep it alive. messages() lists the two player event classes.
 * handlerMessage checks the message object's type and calls the matching adapter method.
 */
package com.bi.musicstore.music.ui.adapter

import android.os.Message
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `LocalMusicUploadAdapter$$SlyBinder` internal constructor(adapter: LocalMusicUploadAdapter,
                                        private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target: WeakReference<LocalMusicUploadAdapter>
    init {
        target = WeakReference(adapter)
    }

    override fun handlerMessage(message: Message) {
        // Once the adapter has been collected, messages are dropped without any effect.
        val adapter = target.get() ?: return
        if (message.obj is MSPlayerStateChangedEvent) adapter.onMSPlayerStateChangedEvent(message.obj as MSPlayerStateChangedEvent)
        if (message.obj is MSPlayerErrorEvent) adapter.onMSPlayerErrorEvent(message.obj as MSPlayerErrorEvent)
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val idm = ArrayList<SlyBridge.MessageEntry>()
        // Each entry here must match a type check in handlerMessage. An event listed here but not
        // checked there would arrive and be ignored.
        idm.add(SlyBridge.MessageEntry(MSPlayerStateChangedEvent::class.java, true, false, 0))
        idm.add(SlyBridge.MessageEntry(MSPlayerErrorEvent::class.java, true, false, 0))
        return idm
    }

}
