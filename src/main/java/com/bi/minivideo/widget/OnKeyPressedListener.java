package com.bi.minivideo.widget;

import android.widget.EditText;

/**
 * Keys pressed in a KeyListenerEditText while its keyboard is up.
 */
public interface OnKeyPressedListener {

    /**
     * Back was pressed in textView.
     */
    void onBackPressed(EditText textView);
}
