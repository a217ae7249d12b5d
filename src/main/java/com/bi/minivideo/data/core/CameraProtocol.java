package com.bi.minivideo.data.core;

import com.yy.mobile.yyprotocol.core.Uint64;

/**
 * The camera's messages to the video server.
 */
public class CameraProtocol {

    /**
     * Asks the server to delete an uploaded video.
     */
    public static class PTinyVideoDeleteReq {
        public Uint64 resid;
    }

    /**
     * The messages are plain classes here; nothing needs registering before use.
     */
    public static void registerProtocols() {
    }
}
