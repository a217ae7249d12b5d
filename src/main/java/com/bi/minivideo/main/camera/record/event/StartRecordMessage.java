package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A game asks the record page to start recording.
 */
public class StartRecordMessage implements SlyMessage {
}
