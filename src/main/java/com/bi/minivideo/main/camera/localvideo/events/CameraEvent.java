/*
 * Fieldless Sly message; a receiver can distinguish it only by its type.
 */
package com.bi.minivideo.main.camera.localvideo.events;

import tv.athena.core.sly.SlyMessage;

public final class CameraEvent implements SlyMessage {
}
