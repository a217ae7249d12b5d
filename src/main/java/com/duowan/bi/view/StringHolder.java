/*
 * Mutable container for a single public text string.
 */
package com.duowan.bi.view;

public class StringHolder {
    public String text;

    public StringHolder() {
    }

    public StringHolder(int width, int height, String text) {
        this.text = text;
    }
}
