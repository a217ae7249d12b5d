package com.yy.flowimage.api;

import java.util.HashMap;

/**
 * The host app's statistics for the editor's events.
 */
public interface IStatSrv {

    void onEvent(String id);

    void onEvent(String id, String label);

    void onEvent(String id, Throwable t, HashMap<String, String> extInfo);
}
