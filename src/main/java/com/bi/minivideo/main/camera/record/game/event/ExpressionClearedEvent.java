package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression being prepared was dropped (its package failed).
 */
public class ExpressionClearedEvent implements SlyMessage {
}
