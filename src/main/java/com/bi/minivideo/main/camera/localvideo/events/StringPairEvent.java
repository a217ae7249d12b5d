/*
 * Sly message type that keeps no fields of its own.
 */
package com.bi.minivideo.main.camera.localvideo.events;

import tv.athena.core.sly.SlyMessage;

public final class StringPairEvent implements SlyMessage {
    public StringPairEvent(String first, String second) {
    }
}
