/*
 * Empty class that declares no members.
 */
package com.bi.minivideo.main.camera.edit.sticker;

public class StickerUtils {
}
