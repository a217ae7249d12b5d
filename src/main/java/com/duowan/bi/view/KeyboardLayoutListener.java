/*
 * Watches global layouts to detect the soft keyboard and places the TextFontPopupWindow to match.
 * While the keyboard is up and the field has focus, the popup sits as a tab bar just above the
 * keyboard. When the keyboard hides, the popup is either dismissed or shown again at the bottom,
 * with its color container sized to the recorded keyboard height. The listener reads and writes
 * the popup's package-visible fields, so screenHeight must be set before any layout fires.
 */
package com.duowan.bi.view;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    TextFontPopupWindow popup;

    private void showPopupAt(int y) {
        popup.setMode(-1);

        // Shifts the popup up by the tab-bar height so its bottom edge rests on y.
        popup.showAtLocation(popup.anchorView, Gravity.NO_GRAVITY, 0,
                    y - popup.getDefaultHeight());
    }

    private void restorePopup() {
        if (popup.getMode() == -1) {
            popup.dismiss();

        } else {
            // Modes 0 and 1 keep the picker open in the space the keyboard used, sized to the last
            // measured keyboard height.
            popup.setContainerHeight(popup.keyboardHeight);
            popup.setContainerVisibility(View.VISIBLE);

            popup.showAtLocation(popup.anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        popup.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        // Window height hidden from view; with screenHeight 1920 and a visible frame from 0 to
        // 1000, this gives 920.
        int invisibleHeight = popup.screenHeight - (visibleFrame.bottom - visibleFrame.top);

        boolean oldShowing = popup.keyboardShowing;
        // More than a third hidden counts as the keyboard being shown, so 920 > 640 is shown. With
        // screenHeight 0 the value goes negative and the keyboard is never detected.
        boolean newShowing = invisibleHeight > popup.screenHeight / 3;

        if (oldShowing != newShowing) {
            popup.keyboardShowing = newShowing;

            if (popup.keyboardShowing && popup.editText.isFocused()) {
                popup.keyboardHeight = popup.screenHeight - visibleFrame.bottom;

                showPopupAt(visibleFrame.bottom);
            } else if (popup.keyboardShowing && !popup.editText.isFocused()) {
                popup.dismiss();

            } else {
                restorePopup();
            }

        } else if (popup.keyboardShowing && !popup.isShowing() && popup.editText.isFocused()) {
            // The keyboard state is unchanged but the popup is not showing while the field has
            // focus, so the popup is shown again above the keyboard.
            showPopupAt(visibleFrame.bottom);
        }
    }
}
