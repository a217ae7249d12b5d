/*
 * Routes Sly messages to SmallVideoPrepareManager. messages() declares NetworkStateEvent as the
 * only type handled, and handlerMessage passes matching objects to onNetwrokEvent. The target is
 * held weakly, so the binder does not keep it alive.
 */
package com.video.yplayer.player

import android.os.Message
import com.bi.basesdk.netmonitor.NetworkStateEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `SmallVideoPrepareManager$$SlyBinder` internal constructor(instance: SmallVideoPrepareManager, dispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {
    private var target: WeakReference<SmallVideoPrepareManager> = WeakReference(instance)
    private var messageDispatcher: SlyBridge = dispatcher

    override fun handlerMessage(msg: Message) {
        // Once the target has been collected, incoming messages are dropped without any action.
        val instance = target.get() ?: return
        when (msg.obj) {
            is NetworkStateEvent ->
                instance.onNetwrokEvent(msg.obj as NetworkStateEvent)
        }
    }

    override fun messages(): ArrayList<SlyBridge.MessageEntry> {
        val messageSpecLst = ArrayList<SlyBridge.MessageEntry>()
        // The flag values true, false and 0 are passed to the entry as given.
        messageSpecLst.add(SlyBridge.MessageEntry(NetworkStateEvent::class.java, true, false, 0))
        return messageSpecLst
    }

}
