/*
 * Routes Sly messages to a MusicCollectionViewModel. It declares that it handles
 * MusicCollectionEvent and forwards each such message to onMusicCollectionEvent.
 */
package com.bi.musicstore.music.ui

import android.os.Message
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference
import java.util.ArrayList

open class `MusicCollectionViewModel$$SlyBinder` internal constructor(
    model: MusicCollectionViewModel,
    messageDispatcher: SlyBridge
) :
    SlyBridge.IMessageHandler {

    /**
     * The weak reference keeps the binder from holding a cleared view model in memory.
     */
    private val target = WeakReference(model)
    private val messageDispatcher = messageDispatcher
    override fun handlerMessage(msg: Message) {
        // Messages arriving after the model was garbage-collected are dropped.
        val model = target.get() ?: return
        when (val item = msg.obj) {
            is MusicCollectionEvent -> model.onMusicCollectionEvent(item)
        }
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val msgList = ArrayList<SlyBridge.MessageEntry>()
        // Registers MusicCollectionEvent as the only message type this binder handles.
        msgList.add(SlyBridge.MessageEntry(MusicCollectionEvent::class.java, true, false, 0))
        return msgList
    }
}
