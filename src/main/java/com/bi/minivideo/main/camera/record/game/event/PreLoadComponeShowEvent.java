package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression download view is on screen.
 */
public class PreLoadComponeShowEvent implements SlyMessage {
}
