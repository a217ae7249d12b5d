/*
 * Holds one call's service and function names, an optional cache key, and extras.
 */
package com.yy.network.wup;

import java.util.HashMap;
import java.util.Map;

/**
 * the wup function information
 */
public class WupRequestInfo {
    public String servantName = "hezi";
    public String funcName;
    public String key;
    Map<String, Object> extras = new HashMap<>();
}
