/*
 * Connects the message bus to MusicEditFragment: messages() declares interest in
 * MusicPrepareStateEvent, and handlerMessage passes each such event to onMusicPrepareState. The
 * fragment is held through a WeakReference, so once it has been collected, incoming messages are
 * dropped without effect.
 */
package com.bi.minivideo.main.camera.edit

import android.os.Message
import com.bi.baseapi.music.service.MusicPrepareStateEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `MusicEditFragment$$SlyBinder` internal constructor(fragment: MusicEditFragment, bridge: SlyBridge) : SlyBridge.IMessageHandler {
    private val target: WeakReference<MusicEditFragment>
    private val messageDispatcher: SlyBridge
    override fun handlerMessage(message: Message) {
        val fragment = target.get()
                ?: return
        if (message.obj is MusicPrepareStateEvent) {
            fragment.onMusicPrepareState(message.obj as MusicPrepareStateEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val list = ArrayList<SlyBridge.MessageEntry>()
        list.add(SlyBridge.MessageEntry(MusicPrepareStateEvent::class.java, true, false, 0L))
        return list
    }

    init {
        target = WeakReference(fragment)
        messageDispatcher = bridge
    }
}
