// Replacement for the in-house emoji module (not served), written from its callers: the module's emoji pictures, none of which ship with this build.
package com.dralavo.module.emoji;

import java.util.Collections;
import java.util.List;

/**
 * The emoji pictures were drawables of the module itself; this build has none, so the list is
 * empty and the emoji page shows no items.
 */
public class EmojiProvider {

    public List<Emoji> getEmojis() {
        return Collections.emptyList();
    }
}
