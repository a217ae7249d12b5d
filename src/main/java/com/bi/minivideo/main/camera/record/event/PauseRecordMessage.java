package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A game asks the record page to pause recording.
 */
public class PauseRecordMessage implements SlyMessage {
}
