/*
 * Connects Sly messaging to LocalMusicSelectFragment. messages() registers three event classes,
 * each with its own SlyBridge flags, and handlerMessage passes each incoming message to the
 * fragment's matching @MessageBinding method based on the runtime type of message.obj.
 */
package com.bi.minivideo.main.music.ui

import android.os.Message
import com.bi.minivideo.main.event.LocalMusicListEvent
import com.bi.minivideo.main.event.MusicInfoStateEvent
import com.bi.minivideo.main.event.MusicPlayStateEvent
import tv.athena.core.sly.SlyBridge
import java.util.ArrayList

class `LocalMusicSelectFragment$$SlyBinder` internal constructor(
    private var target: LocalMusicSelectFragment,
    private var messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Each entry's event class must have a matching branch in handlerMessage, or messages of that
     * class are accepted but never handled.
     */
    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val messageEvents = ArrayList<SlyBridge.MessageEntry>()
        messageEvents.add(SlyBridge.MessageEntry(LocalMusicListEvent::class.java, true, false, 0L))
        messageEvents.add(SlyBridge.MessageEntry(MusicPlayStateEvent::class.java, true, false, 0L))
        messageEvents.add(SlyBridge.MessageEntry(MusicInfoStateEvent::class.java, false, true, 0L))
        return messageEvents
    }

    /**
     * The checks are independent ifs, not else-ifs. An object matching none of the three types is
     * ignored without error.
     */
    override fun handlerMessage(message: Message) {
        if (message.obj is LocalMusicListEvent) {
            target.onRequestLocalMusicList(message.obj as LocalMusicListEvent)
        }
        if (message.obj is MusicPlayStateEvent) {
            target.resetMusicPlayState(message.obj as MusicPlayStateEvent)
        }
        if (message.obj is MusicInfoStateEvent) {
            target.refreshMusicInfoState(message.obj as MusicInfoStateEvent)
        }
    }
}
