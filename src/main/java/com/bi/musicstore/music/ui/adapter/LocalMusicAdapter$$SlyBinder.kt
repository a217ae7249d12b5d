/*
 * Routes SlyBridge messages to a LocalMusicAdapter that it holds through a weak reference.
 * messages() declares the two player event types this handler takes. handlerMessage checks the
 * message object against each type in turn, casts it and calls the matching adapter method.
 */
package com.bi.musicstore.music.ui.adapter

import android.os.Message

import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.athena.core.sly.SlyBridge

class `LocalMusicAdapter$$SlyBinder`(adapter: LocalMusicAdapter, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private var target: WeakReference<LocalMusicAdapter> = WeakReference(adapter)

    override fun handlerMessage(message: Message) {
        // Because the reference is weak, this handler does not keep the adapter alive; once the
        // adapter is collected, incoming messages are silently dropped.
        val adapter = target.get() ?: return
        if (message.obj is MSPlayerStateChangedEvent) {
            adapter.onMSPlayerStateChangedEvent(message.obj as MSPlayerStateChangedEvent)
        }
        if (message.obj is MSPlayerErrorEvent) {
            adapter.onMSPlayerErrorEvent(message.obj as MSPlayerErrorEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val result = ArrayList<SlyBridge.MessageEntry>()
        // Each entry here needs a matching type check in handlerMessage, or that event type would
        // be received and ignored.
        result.add(SlyBridge.MessageEntry(MSPlayerStateChangedEvent::class.java, true, false, 0L))
        result.add(SlyBridge.MessageEntry(MSPlayerErrorEvent::class.java, true, false, 0L))

        return result

    }
}
