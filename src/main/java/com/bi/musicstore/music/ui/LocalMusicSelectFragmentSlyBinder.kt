/*
 * Routes Sly messages to a LocalMusicSelectFragment and declares which event classes the fragment
 * receives. handlerMessage tries the message object against each of the three event types in turn
 * and calls the matching fragment method. messages() lists the same three classes with their flags
 * and a 0L value for the bridge.
 */
package com.bi.musicstore.music.ui

import android.os.Message
import com.bi.musicstore.music.event.LocalMusicListEvent
import com.bi.musicstore.music.event.MusicInfoStateEvent
import com.bi.musicstore.music.event.MusicPlayStateEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `LocalMusicSelectFragment$$SlyBinder`
internal constructor(fragment: LocalMusicSelectFragment, private val mDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    // Held weakly, so the bridge alone does not keep the fragment alive.
    private val target: WeakReference<LocalMusicSelectFragment>
    init {
        target = WeakReference<LocalMusicSelectFragment>(fragment)
    }

    override  fun handlerMessage(msg: Message) {
        val targetInstance = target.get()
        // Once the fragment has been collected, messages are dropped without being handled.
        if (targetInstance == null) {
            return
        }



       // Each type is checked on its own with a safe cast; an object that matches none of them is
       // ignored.
       val binding0 = msg.obj as? LocalMusicListEvent
        if (binding0 != null) {
            targetInstance.onRequestLocalMusicList(binding0)
        }


        val binding1 = msg.obj as? MusicInfoStateEvent
        if (binding1 != null) {
            targetInstance.refreshMusicInfoState(binding1)
        }


        val binding2 = msg.obj as? MusicPlayStateEvent
        if (binding2 != null) {
            targetInstance.resetMusicPlayState(binding2)
        }


    }

    /**
     * The config of the message handle.
     * @return
     * Returns the message handle list.
     */
    override fun messages(): java.util.ArrayList<SlyBridge.MessageEntry> {
        val list = java.util.ArrayList<SlyBridge.MessageEntry>()

        list.add(SlyBridge.MessageEntry(LocalMusicListEvent::class.java, true, false, 0L))

        // This entry's two flags are the reverse of those on the other two entries.
        list.add(SlyBridge.MessageEntry(MusicInfoStateEvent::class.java, false, true, 0L))

        list.add(SlyBridge.MessageEntry(MusicPlayStateEvent::class.java, true, false, 0L))


        return list
    }
}
