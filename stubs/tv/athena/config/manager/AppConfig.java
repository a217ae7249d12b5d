// Replacement for the tv.athena remote config (not served), written from its callers: values kept in SharedPreferences.
package tv.athena.config.manager;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.athena.config.manager.listener.ConfigChangedListener;
import tv.athena.util.RuntimeInfo;

/**
 * The app's config values by key, as strings (objects as JSON) in the "app_config" preferences,
 * where whatever delivers the config writes them. A missing or unreadable value gives the default.
 */
public final class AppConfig {
    private static final Gson GSON = new Gson();
    private static final Map<String, List<ConfigChangedListener>> LISTENERS = new ConcurrentHashMap<>();
    /** Kept here: the preferences hold their listeners weakly. */
    private static final SharedPreferences.OnSharedPreferenceChangeListener ON_CHANGED = AppConfig::onChanged;
    private static SharedPreferences prefs;

    private AppConfig() {
    }

    public static String getString(String key, String defaultValue) {
        String value = store().getString(key, null);
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolValue(String key, boolean defaultValue) {
        String value = store().getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static int getInt(String key, int defaultValue) {
        return (int) getLong(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        String value = store().getString(key, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static <T> T getConfig(String key, Class<T> type) {
        return getConfig(key, type, null);
    }

    public static <T> T getConfig(String key, Class<T> type, T defaultValue) {
        String value = store().getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            T config = GSON.fromJson(value, type);
            return config == null ? defaultValue : config;
        } catch (JsonParseException e) {
            return defaultValue;
        }
    }

    /** The listener hears every later change of the key's value. */
    public static void addConfigListener(String key, ConfigChangedListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
        store();
    }

    private static synchronized SharedPreferences store() {
        if (prefs == null) {
            prefs = RuntimeInfo.sAppContext.getSharedPreferences("app_config", 0);
            prefs.registerOnSharedPreferenceChangeListener(ON_CHANGED);
        }
        return prefs;
    }

    private static void onChanged(SharedPreferences preferences, String key) {
        List<ConfigChangedListener> listeners = key == null ? null : LISTENERS.get(key);
        if (listeners != null) {
            String value = preferences.getString(key, null);
            for (ConfigChangedListener listener : listeners) {
                listener.onChanged(value);
            }
        }
    }
}
