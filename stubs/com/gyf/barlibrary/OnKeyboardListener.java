// Replacement for ImmersionBar 2.x (com.gyf.barlibrary, not served), written from its callers: told when the soft keyboard opens or closes.
package com.gyf.barlibrary;

public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
