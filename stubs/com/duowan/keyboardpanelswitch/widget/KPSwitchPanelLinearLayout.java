// Replacement for the maker's keyboard/panel switch library (com.duowan.keyboardpanelswitch, not in the tree), written from its callers: the panel area under an input, as tall as the soft keyboard.
package com.duowan.keyboardpanelswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.duowan.keyboardpanelswitch.util.KeyboardStatusUtil;

/** INVISIBLE while the keyboard covers it, VISIBLE while it shows a panel, GONE otherwise. */
public class KPSwitchPanelLinearLayout extends LinearLayout {

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The panel takes the place of the keyboard, so switching between them does not move the screen.
        int height = KeyboardStatusUtil.getKeyboardHeight(getContext());
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
