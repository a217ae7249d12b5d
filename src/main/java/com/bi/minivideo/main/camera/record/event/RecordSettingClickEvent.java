package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The settings button of the record page was tapped.
 */
public class RecordSettingClickEvent implements SlyMessage {
}
