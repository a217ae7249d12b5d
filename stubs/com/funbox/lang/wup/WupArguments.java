// Replacement for the funbox WUP client, written from its callers: what a request fills in before it is sent.
package com.funbox.lang.wup;

import java.util.LinkedHashMap;
import java.util.Map;

public class WupArguments {
    public String servantName;
    public String funcName;
    /** Empty: the answer is neither stored nor read back. */
    public String cacheKey;
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String name, Object value) {
        values.put(name, value);
    }
}
