package com.bi.minivideo.main.camera.record.game.data;

/**
 * The extra settings of an expression group: what kind of expressions it holds and whether it is
 * recommended.
 */
public class GroupExpandJson {

    public enum ExpressionType {
        /**
         * Face effects and games shown on the camera picture.
         */
        EFFECT,
        /**
         * Expressions that come with their own music.
         */
        MUSIC_MAGIC
    }

    public ExpressionType type = ExpressionType.EFFECT;
    /**
     * 1 for a recommended group.
     */
    public int recommend;
}
