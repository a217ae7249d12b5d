/*
 * Routes Sly messages to MusicFeaturedAdapter. messages() lists the four event classes it handles,
 * and handlerMessage checks the type of message.obj and calls the matching adapter method.
 */
package com.bi.musicstore.music.ui.adapter

import android.os.Message
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `MusicFeaturedAdapter$$SlyBinder` internal constructor(
    adapter: MusicFeaturedAdapter,
    private val messageDispatcher: SlyBridge,
) : SlyBridge.IMessageHandler {
    /**
     * Held weakly, so the binder does not keep the adapter alive; after it is collected,
     * handlerMessage returns at once.
     */
    private val target: WeakReference<MusicFeaturedAdapter> = WeakReference(adapter)

    /**
     * The type checks are independent and not chained with else; an object of any other type is
     * ignored.
     */
    override fun handlerMessage(message: Message) {
        val adapter = target.get() ?: return
        if (message.obj is MSPlayerErrorEvent) {
            adapter.onMSPlayerErrorEvent(message.obj as MSPlayerErrorEvent)
        }
        if (message.obj is MSPlayerPreparedEvent) {
            adapter.onMSPlayerPreparedEvent(message.obj as MSPlayerPreparedEvent)
        }
        if (message.obj is MSDownloadStateChangedEvent) {
            adapter.refreshMusicDownloadState(message.obj as MSDownloadStateChangedEvent)
        }
        if (message.obj is MSPlayerStateChangedEvent) {
            adapter.onMSPlayerStateChangedEvent(message.obj as MSPlayerStateChangedEvent)
        }
    }

    /**
     * A new list is built on every call, one entry per handled event class, each with the same
     * flags and 0L.
     */
    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        var list = arrayListOf<SlyBridge.MessageEntry>()
        list.add(SlyBridge.MessageEntry(MSPlayerErrorEvent::class.java, true, false, 0L))
        list.add(SlyBridge.MessageEntry(MSPlayerPreparedEvent::class.java, true, false, 0L))
        list.add(SlyBridge.MessageEntry(MSDownloadStateChangedEvent::class.java, true, false, 0L))
        list.add(SlyBridge.MessageEntry(com.bi.musicstore.music.player.MSPlayerStateChangedEvent::class.java, true, false, 0L))
        return list
    }
}
