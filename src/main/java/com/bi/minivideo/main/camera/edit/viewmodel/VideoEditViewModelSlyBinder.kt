/*
 * Connects the Sly message bus to VideoEditViewModel. messages() registers for ExposeEvent, and
 * handlerMessage passes any ExposeEvent payload to onExposeEvent. The model is held through a
 * WeakReference, so messages that arrive after it has been collected are dropped.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.os.Message
import com.bi.baseapi.service.expose.ExposeEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `VideoEditViewModel$$SlyBinder` internal constructor(
    viewModel: VideoEditViewModel,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target = WeakReference(viewModel)

    override fun handlerMessage(message: Message) {
        val viewModel = target.get() ?: return
        val args = message.obj
        if (args is ExposeEvent) {
            viewModel.onExposeEvent(args)
        }
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val messages = ArrayList<SlyBridge.MessageEntry>()
        messages.add(SlyBridge.MessageEntry(ExposeEvent::class.java, true, false, 0L))
        return messages
    }
}
