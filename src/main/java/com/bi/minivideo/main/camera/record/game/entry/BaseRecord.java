package com.bi.minivideo.main.camera.record.game.entry;

/**
 * Something a game needs prepared before recording (its expressions, its music); T is what the
 * preparation produces.
 */
public abstract class BaseRecord<T> {
}
