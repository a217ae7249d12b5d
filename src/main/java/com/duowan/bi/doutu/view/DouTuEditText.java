/*
 * An AppCompatEditText that adds no behavior of its own; both constructors pass straight to the
 * superclass.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The input of the sticker text.
 */
public class DouTuEditText extends AppCompatEditText {

    public DouTuEditText(Context context) {
        super(context);
    }

    public DouTuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
