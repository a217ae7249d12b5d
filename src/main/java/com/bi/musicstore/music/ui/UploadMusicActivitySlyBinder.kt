/*
 * Routes Sly messages to an UploadMusicActivity. It declares MusicClipEvent as its only handled
 * type and forwards each such message to onMusicClipResponse.
 */
package com.bi.musicstore.music.ui

import android.os.Message
import com.bi.musicstore.music.event.MusicClipEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference
import java.util.ArrayList

open class `UploadMusicActivity$$SlyBinder` internal constructor(
    activity: UploadMusicActivity,
    messageDispatcher: SlyBridge
) :
    SlyBridge.IMessageHandler {

    private val messageDispatcher = messageDispatcher
    /**
     * The weak reference lets a destroyed activity be collected even if the binder is still alive.
     */
    private val target = WeakReference(activity)

    override fun handlerMessage(msg: Message) {
        // Messages that arrive after the activity is gone are ignored.
        val activity = target.get() ?: return
        when (val item = msg.obj) {
            is MusicClipEvent -> activity.onMusicClipResponse(item)
        }
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val msgList = ArrayList<SlyBridge.MessageEntry>()
        // Registers MusicClipEvent as the only message type this binder handles.
        msgList.add(SlyBridge.MessageEntry(MusicClipEvent::class.java, true, false, 0))
        return msgList
    }
}
