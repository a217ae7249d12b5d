/*
 * Connects Sly messages to UploadMusicActivity. messages() registers interest in MusicClipEvent
 * only. handlerMessage forwards a message to onMusicClipResponse when its obj is a MusicClipEvent
 * and ignores any other payload.
 */
package com.bi.minivideo.main.music.ui

import android.os.Message
import com.bi.minivideo.main.event.MusicClipEvent
import tv.athena.core.sly.SlyBridge
import java.util.ArrayList

class `UploadMusicActivity$$SlyBinder` internal constructor(private val target: UploadMusicActivity, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val arrayList = ArrayList<SlyBridge.MessageEntry>()
        arrayList.add(SlyBridge.MessageEntry(MusicClipEvent::class.java, true, false, 0L))
        return arrayList
    }

    override fun handlerMessage(msg: Message) {
        if (msg.obj is MusicClipEvent) {
            target.onMusicClipResponse(msg.obj as MusicClipEvent)
        }
    }
}
