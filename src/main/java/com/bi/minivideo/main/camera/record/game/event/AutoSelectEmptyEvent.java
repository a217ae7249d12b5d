package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression panel chose no expression (nothing to apply).
 */
public class AutoSelectEmptyEvent implements SlyMessage {
}
