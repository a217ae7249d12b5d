package com.bi.baseui.widget;

/**
 * One button of a button-list dialog: its text and what a click does.
 */
public class ButtonItem {

    public interface OnClickListener {
        void onClick();
    }

    public final String text;
    public final OnClickListener listener;

    public ButtonItem(String text, OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
