/*
 * Finds the expression button in the given root view and passes listener, alpha, clickability and
 * visibility calls on to it, skipping each call when the button is absent.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.view.View;

import com.bi.minivideo.main.R;

/**
 * The expression (game) button of the record screen, record_expression_entry in the page's
 * layout. Does nothing when the layout has no such button.
 */
public class ExpressionEntryComponent {

    private View entryView;

    public ExpressionEntryComponent(View rootView) {
        entryView = rootView == null ? null : rootView.findViewById(R.id.record_expression_entry);
    }

    public void setOnEntryClickListener(View.OnClickListener listener) {
        if (entryView != null) {
            entryView.setOnClickListener(listener);
        }
    }

    public void setAlpha(float alpha) {
        if (entryView != null) {
            entryView.setAlpha(alpha);
        }
    }

    public void setClickable(boolean clickable) {
        if (entryView != null) {
            entryView.setClickable(clickable);
        }
    }

    public void setVisibility(int visibility) {
        if (entryView != null) {
            entryView.setVisibility(visibility);
        }
    }

    /**
     * Drops the listener and the view reference, so every later call does nothing.
     */
    public void release() {
        if (entryView != null) {
            entryView.setOnClickListener(null);
            entryView = null;
        }
    }
}
