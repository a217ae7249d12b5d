package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression download view went away.
 */
public class PreLoadComponeHideEvent implements SlyMessage {
}
