package com.yy.bimodule.music;

import java.util.HashMap;
import java.util.Map;

/**
 * The chooser's events (a track played or applied, a keyword searched), reported as statistics through the app's
 * music event reporter under the key of the chooser that is open (set when it opens, cleared when it closes).
 */
public class MusicEventDispatcher {
    private static final MusicEventDispatcher INSTANCE = new MusicEventDispatcher();

    private String key = "";

    public static MusicEventDispatcher getInstance() {
        return INSTANCE;
    }

    /** The open chooser's key; empty while none is open. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }

    public void dispatch(String eventKey, Object data) {
        Map<String, String> properties = new HashMap<>();
        properties.put("key", key);
        String label = data instanceof com.yy.bimodule.music.model.MusicItem
                ? ((com.yy.bimodule.music.model.MusicItem) data).getMusicUrl() : String.valueOf(data);
        com.bi.utils.MusicEventDispatcher.getInstance().reportEvent(eventKey, label, "time", properties);
    }
}
