// Replacement for the tv.athena Sly message marker (not served), written from its callers.
package tv.athena.core.sly;

public interface SlyMessage {
}
