/*
 * Detects the soft keyboard opening and closing by watching global layouts of a given view, and
 * notifies registered listeners. The constructor registers the helper with the view's
 * ViewTreeObserver. Each layout pass compares the root view's height with the visible window
 * frame, and the keyboardOpen flag makes listeners hear only transitions, not every layout.
 */
package com.yy.bi.videoeditor.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity帮助类：实现软键盘监听功能
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View view;
    private boolean keyboardOpen;

    public SoftKeyboardStateHelper(View view) {
        this(view, false);
    }

    public SoftKeyboardStateHelper(View view, boolean insideFragment) {
        this.view = view;
        // Passing true starts in the open state, so the first layout with a small height
        // difference reports a close rather than nothing.
        keyboardOpen = insideFragment;

        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        view.getWindowVisibleDisplayFrame(r);

        // The hidden height is the root height minus the visible frame's height. For example, 1920
        // - 1100 = 820 exceeds the 300 px threshold and reports an open keyboard of 820 px. A
        // difference of exactly 300 changes neither state.
        int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
        if (!keyboardOpen && heightDiff > 300) {
            keyboardOpen = true;
            notifyKeyboardOpened(heightDiff);
        } else if (keyboardOpen && heightDiff < 300) {
            keyboardOpen = false;
            notifyKeyboardClosed();
        }
    }

    private void notifyKeyboardOpened(int keyboardHeightInPx) {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null)
                listener.onSoftKeyboardOpened(keyboardHeightInPx);
        }
    }

    private void notifyKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null)
                listener.onSoftKeyboardClosed();
        }
    }
}
