/*
 * Serializable holder of an emoji's id, name and url strings.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class FloatWinEmojiBean implements Serializable {
    public String emojiId;
    public String emojiName;
    public String emojiUrl;
}
