// Replacement for the in-house emoji module (not served), written from its callers: one emoji picture of the module.
package com.dralavo.module.emoji;

public class Emoji {
    /** The drawable of the emoji. */
    public final int resId;

    public Emoji(int resId) {
        this.resId = resId;
    }
}
