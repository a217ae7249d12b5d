package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression lists should be shown again.
 */
public class UpdateListEvent implements SlyMessage {
}
