package com.bi.minivideo.main.camera.record.game.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The music of a game could not be downloaded.
 */
public class DownloadErrorEvent2 implements SlyMessage {
}
