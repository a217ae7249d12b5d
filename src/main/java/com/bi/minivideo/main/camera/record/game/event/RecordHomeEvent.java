package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The game asks to go back to the record page's home.
 */
public class RecordHomeEvent implements SlyMessage {
}
