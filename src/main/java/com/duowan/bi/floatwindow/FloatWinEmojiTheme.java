package com.duowan.bi.floatwindow;

import java.io.Serializable;

/**
 * A theme of emoji on the float window's home page, the item of FloatWinMainEmojiThemeAdapter.
 * The adapter shows nothing of it yet, so it carries no data.
 */
public class FloatWinEmojiTheme implements Serializable {
}
