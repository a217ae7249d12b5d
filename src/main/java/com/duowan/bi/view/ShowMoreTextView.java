package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text shown on at most MAX_LINES lines; a tap shows all of it (and again folds it).
 */
public class ShowMoreTextView extends AppCompatTextView {
    private static final int MAX_LINES = 5;
    private boolean expanded;

    public ShowMoreTextView(Context context) {
        this(context, null);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(MAX_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
            }
        });
    }
}
