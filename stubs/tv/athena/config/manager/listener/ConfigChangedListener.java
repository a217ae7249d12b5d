// Replacement for the tv.athena config listener (not served), written from its callers.
package tv.athena.config.manager.listener;

public interface ConfigChangedListener {
    /** Called with the key's new value. */
    void onChanged(String value);
}
