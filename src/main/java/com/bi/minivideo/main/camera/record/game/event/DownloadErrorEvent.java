package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * An expression package could not be downloaded.
 */
public class DownloadErrorEvent implements SlyMessage {
}
