package com.bi.minivideo.main.camera.record.recordhome;

import tv.athena.core.sly.SlyMessage;

/**
 * The record page's home should give way to the recording views.
 */
public class ResetImmersiveEvent implements SlyMessage {
}
