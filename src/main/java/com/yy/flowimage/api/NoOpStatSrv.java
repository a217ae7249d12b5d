package com.yy.flowimage.api;

import java.util.HashMap;

/**
 * Used when the host app's factory gives no statistics: reports nothing.
 */
public class NoOpStatSrv implements IStatSrv {

    @Override
    public void onEvent(String id) {
    }

    @Override
    public void onEvent(String id, String label) {
    }

    @Override
    public void onEvent(String id, Throwable t, HashMap<String, String> extInfo) {
    }
}
