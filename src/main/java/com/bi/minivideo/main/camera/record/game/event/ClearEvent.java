/*
 * A message holding the expression type, EFFECT or MUSIC_MAGIC, whose expression was taken off;
 * the type is set once here and only read back.
 */
package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression of this type was taken off.
 */
public class ClearEvent implements SlyMessage {
    private final GroupExpandJson.ExpressionType type;

    /**
     * No null check is made, so a null type is stored and returned as it is.
     */
    public ClearEvent(GroupExpandJson.ExpressionType type) {
        this.type = type;
    }

    public GroupExpandJson.ExpressionType getType() {
        return type;
    }
}
