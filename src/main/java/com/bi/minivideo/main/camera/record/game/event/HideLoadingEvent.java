package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The download view of the record page was hidden.
 */
public class HideLoadingEvent implements SlyMessage {
}
