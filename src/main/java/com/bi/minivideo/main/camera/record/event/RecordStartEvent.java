package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A segment is about to be recorded.
 */
public class RecordStartEvent implements SlyMessage {
}
