package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The download view of the record page was shown.
 */
public class PreloadShowEvent implements SlyMessage {
}
