// Replacement for the tv.athena Axis service locator (not served), written from its callers.
package tv.athena.core.axis

import java.util.concurrent.ConcurrentHashMap

/**
 * Returns the one instance of a service interface. The instance comes from the interface's
 * binder, the class named `<interface>$$AxisBinder` (an [AxisProvider]); it is built on the
 * first lookup and kept. A service with no binder is null.
 */
object Axis {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T> getService(serviceClass: Class<T>): T? {
        services[serviceClass]?.let { return serviceClass.cast(it) }
        synchronized(this) {
            services[serviceClass]?.let { return serviceClass.cast(it) }
            val binder = try {
                Class.forName(serviceClass.name + "\$\$AxisBinder", true, serviceClass.classLoader)
            } catch (e: ClassNotFoundException) {
                return null
            }
            val constructor = binder.getDeclaredConstructor()
            constructor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val provider = constructor.newInstance() as AxisProvider<T>
            val service = provider.buildAxisPoint(serviceClass) ?: return null
            services[serviceClass] = service
            return service
        }
    }
}
