/*
 * A text view that starts capped at MAX_LINES lines and switches between that cap and no cap on
 * every tap, with the current state kept in expanded.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text shown folded to MAX_LINES lines; a tap unfolds and folds it.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int MAX_LINES = 5;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(MAX_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The flag flips first, so the first tap expands: Integer.MAX_VALUE lifts the cap,
                // and the next tap restores five lines.
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
            }
        });
    }

    public void setContent(android.content.Context context, CharSequence content) {
        setText(content);
    }
}
