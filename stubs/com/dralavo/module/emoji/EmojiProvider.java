// Replacement for the in-house emoji module (not served), written from its callers: the module's emoji pictures.
package com.dralavo.module.emoji;

import java.util.Arrays;
import java.util.List;

/**
 * The emoji pictures are drawables of the module itself; the module's own pictures don't ship with this build, so
 * its emojis are plain placeholders (one solid circle a colour).
 */
public class EmojiProvider {

    public List<Emoji> getEmojis() {
        return Arrays.asList(new Emoji(R.drawable.emoji_01), new Emoji(R.drawable.emoji_02),
                new Emoji(R.drawable.emoji_03), new Emoji(R.drawable.emoji_04));
    }
}
