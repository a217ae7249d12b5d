/*
 * A centered text view for an empty list; setMessage only sets its text.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A message in place of an empty list.
 */
public class BiEmptyView extends AppCompatTextView {

    public BiEmptyView(Context context) {
        this(context, null);
    }

    public BiEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has applied the XML attributes, so it overrides any gravity given in a
        // layout.
        setGravity(Gravity.CENTER);
    }

    public void setMessage(CharSequence message) {
        setText(message);
    }
}
