// Replacement for the tv.athena Axis binder interface (not served), written from its callers: builds a service for Axis.
package tv.athena.core.axis;

public interface AxisProvider<T> {
    T buildAxisPoint(Class<T> point);
}
