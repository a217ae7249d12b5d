package com.bi.musicstore.music.ui

import android.os.Message
import com.bi.musicstore.music.event.MusicClipEvent
import tv.athena.core.sly.MessageDispatcher
import java.lang.ref.WeakReference
import java.util.ArrayList

open class `UploadMusicActivity$$SlyBinder` internal constructor(
    activity: UploadMusicActivity,
    messageDispatcher: MessageDispatcher
) :
    MessageDispatcher.MessageHandler {

    private val messageDispatcher = messageDispatcher
    /**
     * A weak reference lets the activity be collected after it is destroyed. Events that arrive
     * afterwards are dropped.
     */
    private val target = WeakReference(activity)

    override fun handlerMessage(msg: Message) {
        val activity = target.get() ?: return
        // Only MusicClipEvent is routed. Other message objects are ignored.
        when (val item = msg.obj) {
            is MusicClipEvent -> activity.onMusicClipResponse(item)
        }
    }

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val msgList = ArrayList<MessageDispatcher.MessageSpec>()
        msgList.add(MessageDispatcher.MessageSpec(MusicClipEvent::class.java, true, false, 0))
        return msgList
    }
}
