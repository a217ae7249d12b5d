/*
 * Routes Sly messages to MusicAdapter: messages() registers the two event types, and
 * handlerMessage sends each message by the type of its obj to refreshMusicDownloadState or
 * onMusicPrepareState. The adapter is held weakly, so messages that arrive after it is collected
 * are dropped.
 */
package com.bi.minivideo.main.camera.edit.music

import android.os.Message
import com.bi.baseapi.music.service.MusicDownloadStateEvent
import com.bi.baseapi.music.service.MusicPrepareStateEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `MusicAdapter$$SlyBinder` internal constructor(adapter: MusicAdapter, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so this binder does not keep the adapter alive.
     */
    private val target: WeakReference<MusicAdapter> = WeakReference(adapter)

    override fun handlerMessage(message: Message) {
        val target = this.target.get() ?: return
        // The checks are independent, so an object of both types would reach both handlers.
        if (message.obj is MusicDownloadStateEvent) {
            target.refreshMusicDownloadState(message.obj as MusicDownloadStateEvent)
        }
        if (message.obj is MusicPrepareStateEvent) {
            target.onMusicPrepareState(message.obj as MusicPrepareStateEvent)
        }
    }

    /**
     * Registers one entry for each event type, with the same flags for both.
     */
    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val list = ArrayList<SlyBridge.MessageEntry>()
        // 下载状态
        list.add(SlyBridge.MessageEntry(MusicDownloadStateEvent::class.java, true, false, 0L))
        // 音乐缓冲完成
        list.add(SlyBridge.MessageEntry(MusicPrepareStateEvent::class.java, true, false, 0L))
        return list
    }

}
