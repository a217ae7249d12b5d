package com.bi.musicstore.music.ui

import android.os.Message
import tv.athena.core.sly.MessageDispatcher
import java.lang.ref.WeakReference
import java.util.ArrayList

open class `MusicCollectionViewModel$$SlyBinder` internal constructor(
    model: MusicCollectionViewModel,
    messageDispatcher: MessageDispatcher
) :
    MessageDispatcher.MessageHandler {

    /**
     * A weak reference keeps the dispatcher from holding the view model. Messages that arrive
     * after it has been collected are dropped.
     */
    private val target = WeakReference(model)
    private val messageDispatcher = messageDispatcher
    override fun handlerMessage(msg: Message) {
        val model = target.get() ?: return
        // Only MusicCollectionEvent is routed. Other message objects are ignored.
        when (val item = msg.obj) {
            is MusicCollectionEvent -> model.onMusicCollectionEvent(item)
        }
    }

    override fun messages(): ArrayList<MessageDispatcher.MessageSpec> {
        val msgList = ArrayList<MessageDispatcher.MessageSpec>()
        msgList.add(MessageDispatcher.MessageSpec(MusicCollectionEvent::class.java, true, false, 0))
        return msgList
    }
}
