// Replacement for the tv.athena Sly message bus (not served), written from its callers.
package tv.athena.core.sly

/** The message bus: subscribed objects get the messages posted to it (see [SlyBridge]). */
class Sly {
    companion object {
        private val bridge = SlyBridge()

        fun subscribe(subscriber: Any) = bridge.subscribe(subscriber)

        fun unSubscribe(subscriber: Any) = bridge.unSubscribe(subscriber)

        fun postMessage(message: Any) = bridge.post(message)
    }
}
