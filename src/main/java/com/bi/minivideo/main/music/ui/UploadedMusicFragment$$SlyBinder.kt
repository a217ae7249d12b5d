/*
 * Routes Sly messages to UploadedMusicFragment. messages() declares the two event types it
 * handles. handlerMessage checks the runtime type of msg.obj, sending MusicInfoStateEvent to
 * refreshMusicInfoState and MusicPlayStateEvent to resetMusicPlayState. Any other payload is
 * ignored.
 */
package com.bi.minivideo.main.music.ui

import android.os.Message
import com.bi.minivideo.main.event.MusicInfoStateEvent
import com.bi.minivideo.main.event.MusicPlayStateEvent
import tv.athena.core.sly.SlyBridge
import java.util.ArrayList

class `UploadedMusicFragment$$SlyBinder` internal constructor(private val target: UploadedMusicFragment, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val arrayList = ArrayList<SlyBridge.MessageEntry>()
        arrayList.add(SlyBridge.MessageEntry(MusicInfoStateEvent::class.java, false, true, 0L))
        arrayList.add(SlyBridge.MessageEntry(MusicPlayStateEvent::class.java, true, false, 0L))
        return arrayList
    }

    override fun handlerMessage(msg: Message) {
        if (msg.obj is MusicInfoStateEvent) {
            target.refreshMusicInfoState(msg.obj as MusicInfoStateEvent)
        }
        if (msg.obj is MusicPlayStateEvent) {
            target.resetMusicPlayState(msg.obj as MusicPlayStateEvent)
        }
    }
}
