// Replacement for the tv.athena Sly dispatcher (not served), written from its callers and the app's $$SlyBinder files.
package tv.athena.core.sly

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import tv.athena.annotation.MessageBinding

/**
 * Keeps the handlers of the subscribed objects and delivers posted messages to them. A subscriber's
 * handler is its `<class>$$SlyBinder` (constructed with the subscriber and this bridge); a class
 * with no binder is served from its [MessageBinding] methods.
 */
class SlyBridge internal constructor() {

    /** What a binder implements: the message types it takes, and the delivery. */
    interface IMessageHandler {
        fun handlerMessage(message: Message)
        fun messages(): ArrayList<MessageEntry>
    }

    /**
     * One message type a handler takes: on the main thread, or at once on the posting thread
     * (sync), else on a background thread; after delay milliseconds.
     */
    class MessageEntry(val messageType: Class<*>, val mainThread: Boolean, val sync: Boolean, val delay: Long)

    private class Subscription(subscriber: Any, val handler: IMessageHandler) {
        val subscriber = WeakReference(subscriber)
        val entries: List<MessageEntry> = handler.messages()
    }

    private val subscriptions = CopyOnWriteArrayList<Subscription>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val background by lazy {
        Executors.newCachedThreadPool { r -> Thread(r, "sly-message").apply { isDaemon = true } }
    }

    internal fun subscribe(subscriber: Any) {
        if (subscriptions.any { it.subscriber.get() === subscriber }) {
            return
        }
        var type: Class<*>? = subscriber.javaClass
        while (type != null && !isPlatform(type.name)) {
            handlerOf(subscriber, type)?.let { subscriptions.add(Subscription(subscriber, it)) }
            type = type.superclass
        }
    }

    internal fun unSubscribe(subscriber: Any) {
        subscriptions.removeAll { it.subscriber.get().let { s -> s == null || s === subscriber } }
    }

    internal fun post(message: Any) {
        for (subscription in subscriptions) {
            val entry = subscription.entries.firstOrNull { it.messageType.isInstance(message) } ?: continue
            val handler = subscription.handler
            val deliver = Runnable {
                val msg = Message.obtain()
                msg.obj = message
                handler.handlerMessage(msg)
            }
            when {
                entry.sync && entry.delay <= 0 -> deliver.run()
                entry.mainThread || entry.sync -> mainHandler.postDelayed(deliver, entry.delay)
                entry.delay > 0 -> mainHandler.postDelayed({ background.execute(deliver) }, entry.delay)
                else -> background.execute(deliver)
            }
        }
    }

    private fun isPlatform(name: String) =
        name.startsWith("java.") || name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("kotlin.")

    private fun handlerOf(subscriber: Any, type: Class<*>): IMessageHandler? {
        val binder = try {
            Class.forName(type.name + "\$\$SlyBinder", true, type.classLoader)
        } catch (e: ClassNotFoundException) {
            null
        }
        if (binder != null) {
            val constructor = binder.declaredConstructors.first { it.parameterTypes.size == 2 }
            constructor.isAccessible = true
            return constructor.newInstance(subscriber, this) as IMessageHandler
        }
        val methods = type.declaredMethods.filter { it.isAnnotationPresent(MessageBinding::class.java) && it.parameterTypes.size == 1 }
        return if (methods.isEmpty()) null else MethodHandler(WeakReference(subscriber), methods)
    }

    /** The handler of a class without a binder: calls its [MessageBinding] methods. */
    private class MethodHandler(val target: WeakReference<Any>, val methods: List<Method>) : IMessageHandler {
        init {
            methods.forEach { it.isAccessible = true }
        }

        override fun handlerMessage(message: Message) {
            val subscriber = target.get() ?: return
            for (method in methods) {
                if (method.parameterTypes[0].isInstance(message.obj)) {
                    method.invoke(subscriber, message.obj)
                }
            }
        }

        override fun messages(): ArrayList<MessageEntry> {
            val entries = ArrayList<MessageEntry>()
            for (method in methods) {
                val scheduler = method.getAnnotation(MessageBinding::class.java)!!.scheduler
                entries.add(MessageEntry(method.parameterTypes[0], scheduler != 2, scheduler == 2, 0L))
            }
            return entries
        }
    }
}
