package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The settings menu of the record page was shown.
 */
public class NewSettingShowEvent implements SlyMessage {
}
